/*
 * Tests DataManager's static key-value store. The first test writes straight into the
 * "velvotia-android" preferences and expects DataManager and UserAuth to see the same values.
 * Other tests check the values returned for unset keys, removal, and the fingerprint stage. They
 * also check the ConfigInfo exposed through the static configInfo field, and the notification
 * silence time. setUp initialises DataManager with the application before each test.
 */
package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(context);
    }

    @Test
    public void flagsAreSharedWithTheVelvotiaAndroidPreferences() {
        // Written by DataManager, read by UserAuth; cleared through the prefs file, as the
        // application object and the push dialog do.
        DataManager.putBoolValueWithKey("provider_approved", true);
        assertTrue(UserAuth.isApproved(context));

        DataManager.putBoolValueWithKey("IsDisplay", true);
        // commit() writes synchronously, and DataManager must then read false over its own earlier
        // true, so it cannot be serving a cached value.
        context.getSharedPreferences("velvotia-android", Context.MODE_PRIVATE).edit().putBoolean("IsDisplay", false).commit();
        assertFalse(DataManager.boolValueWithKey("IsDisplay"));

        context.getSharedPreferences("velvotia-android", Context.MODE_PRIVATE).edit().putBoolean("firsttimerun", false).commit();
        // A stored false beats the default true; the default applies only to an absent key.
        assertFalse(DataManager.boolValueWithKey("firsttimerun", true));
    }

    @Test
    public void unsetValuesAndRemoval() {
        // Unset keys give 0 for integers, null for strings and DISABLED for the fingerprint stage.
        assertEquals(0, DataManager.integerValueWithKey("pre_shift_reminder_minutes"));
        assertNull(DataManager.stringValueWithKey("BHToken"));
        assertEquals(Stage.DISABLED, DataManager.getUserFingerPrintStage());

        DataManager.putUserFingerPrintStage(Stage.ENABLED);
        assertEquals(Stage.ENABLED, DataManager.getUserFingerPrintStage());
        DataManager.putStringValueWithKey("RGSToken", "Bearer x");
        // After removal the key reads as unset again, that is, null.
        DataManager.removeDataForKey("RGSToken");
        assertNull(DataManager.stringValueWithKey("RGSToken"));
    }

    @Test
    public void setConfigInfoStoresTheSettingsItsGettersRead() {
        // The underscore naming policy maps keys such as checkout_radius onto ConfigInfo's
        // camelCase fields.
        ConfigInfo info = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson("{\"checkout_radius\":120,\"hide_address\":true,\"offer_or_apply\":\"apply\",\"cancel_action\":[{\"action\":\"CANCEL\",\"time_start\":0,\"time_end\":60}]}", ConfigInfo.class);

        // Stores the info where the static configInfo field exposes it.
        DataManager.setConfigInfo(info);

        assertEquals(120, DataManager.configInfo.getCheckoutRadius());
        assertTrue(DataManager.configInfo.isHideAddress());
        assertEquals("apply", DataManager.configInfo.getOfferOrApply());
        // getCancelAction looks the entry up by its action name; the CANCEL entry's time_end is
        // 60.
        assertEquals(60, DataManager.configInfo.getCancelAction("CANCEL").getTimeEnd());

        // Replacing the info with one that lists no cancel_action must still succeed and update
        // the radius.
        DataManager.setConfigInfo(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson("{\"checkout_radius\":90}", ConfigInfo.class)); // no cancel actions
        assertEquals(90, DataManager.configInfo.getCheckoutRadius());
    }

    @Test
    public void notificationsAreSilencedUntilTheStoredTime() {
        // Notifications stay silenced while the stored time lies ahead; one hour ahead means
        // disabled and one second past means enabled.
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() + 3_600_000);
        assertTrue(DataManager.isNotificationsAreDisabled());

        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() - 1000);
        assertFalse(DataManager.isNotificationsAreDisabled());
    }
}
