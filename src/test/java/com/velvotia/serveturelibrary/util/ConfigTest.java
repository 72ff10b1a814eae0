/*
 * Tests the Config singleton against parsed InitialDataResponse JSON. setUp installs the default
 * data before each test. One test selects a marketplace's data, which then takes precedence for
 * app settings and key attributes. tearDown clears both responses, because the same instance
 * carries over between tests. The last test checks that initConfig's identity is written through
 * DataManager.
 */
package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Two marketplaces, 115 and 116; brand codes are comma-separated and only 115 has a brandId.
     * The top-level app_settings string sets worker_accept_decline_changes to true.
     */
    private static final String DEFAULT_DATA = "{\"success\":true,\"market_place_list\":["
            + "{\"market_place_id\":115,\"general_data\":[{\"data_name\":\"job_brand_code\",\"data_content\":\"A,B\"},{\"data_name\":\"brandId\",\"data_content\":\"12\"}]},"
            + "{\"market_place_id\":116,\"general_data\":[{\"data_name\":\"job_brand_code\",\"data_content\":\"C\"}]}],"
            + "\"general_data\":[{\"data_name\":\"app_settings\",\"data_content\":\"{\\\"worker_accept_decline_changes\\\":true}\"}]}";
    /**
     * Upper-case KEY_ATTRIBUTE, an empty key_attribute_display, and app settings turning the
     * accept/decline flag off.
     */
    private static final String SELECTED_DATA = "{\"success\":true,\"general_data\":["
            + "{\"data_name\":\"KEY_ATTRIBUTE\",\"data_content\":\"Skill\"},"
            + "{\"data_name\":\"key_attribute_display\",\"data_content\":\"\"},"
            + "{\"data_name\":\"app_settings\",\"data_content\":\"{\\\"worker_accept_decline_changes\\\":false}\"}]}";

    private Context context;
    /**
     * The singleton, so anything set here persists unless tearDown resets it.
     */
    private final Config config = Config.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(context);
        config.setDefaultInitialDataResponse(new Gson().fromJson(DEFAULT_DATA, InitialDataResponse.class));
    }

    @After
    public void tearDown() {
        config.setDefaultInitialDataResponse(null);
        config.setSelectedMarketplaceInitialDataResponse(null);
    }

    @Test
    public void defaultDataGivesAllMarketplacesBrandsWhileSignedOut() {
        assertTrue(config.isMultiMarketplace());
        // Codes from every marketplace are split on commas and joined in list order: "A,B" then
        // "C" gives A, B, C.
        assertEquals(Arrays.asList("A", "B", "C"), config.getBrandCode(context));
        // Only marketplace 115 defines brandId, so its value is returned.
        assertEquals("12", config.getBrandId(context));
        assertEquals(116, config.getMarketPlaceId("C"));
        // A code no marketplace lists gives -1.
        assertEquals(-1, config.getMarketPlaceId("Z"));
    }

    @Test
    public void selectedMarketplaceDataWinsForSettingsAndKeys() {
        // With only default data, the default app_settings value of true applies.
        assertTrue(Config.isAcceptDeclineEnabled());

        config.setSelectedMarketplaceInitialDataResponse(new Gson().fromJson(SELECTED_DATA, InitialDataResponse.class));

        assertFalse(Config.isAcceptDeclineEnabled());
        // Names match case-insensitively; an empty display key falls back to the key attribute.
        assertEquals("Skill", config.keyAttribute());
        assertEquals("Skill", config.keyAttributeToDipslay());
    }

    @Test
    public void identityIsKeptAcrossProcessesThroughTheStore() {
        // The marketplace is built with id 115, and the other arguments are the identity written
        // to the store.
        config.initConfig("token", new com.velvotia.serveturelibrary.model.response.Marketplace(115), 59, "KellyNOW", "4.14.0", "33", "com.velvotia.kellynow");

        // getAppId returns the id passed to initConfig, which AppConfig maps to the asserted
        // AppName.
        assertEquals(AppName.kellynow, AppConfig.getAppName(config.getAppId()));
        // The version is read back through DataManager under "app_version", not from Config
        // fields.
        assertEquals("4.14.0", DataManager.stringValueWithKey("app_version"));
        assertEquals(115, config.getDefaultMarketplace().getID());
    }
}
