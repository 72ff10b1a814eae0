/*
 * Tests LanguageManager's lookup order: dictionary term first, then the string resource, then the
 * key itself. setUp replaces the dictionary before each test with three words. One is translated,
 * one has a %s placeholder and one has an empty definition.
 */
package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Before
    public void setUp() {
        DataManager.Initialize(RuntimeEnvironment.getApplication());
        LanguageManager.getInstance().setDictionary(new Gson().fromJson(
                "[{\"term\":\"cancel\",\"definition\":\"Abbrechen\"},"
                        + "{\"term\":\"position_arrived\",\"definition\":\"%s is here\"},"
                        + "{\"term\":\"alert_popup_call\",\"definition\":\"\"}]", Word[].class));
    }

    @Test
    public void translatedTermWinsOverTheStringResource() {
        assertEquals("Abbrechen", LanguageManager.getInstance().getString("cancel"));
        // A resource id is resolved through its resource name, so the translated term still wins.
        assertEquals("Abbrechen", LanguageManager.getInstance().getString(R.string.cancel));
    }

    @Test
    public void missingOrEmptyTermFallsBackToResourceThenKey() {
        // An empty definition counts as missing, so the resource text is returned.
        assertEquals("Call", LanguageManager.getInstance().getString("alert_popup_call"));
        assertEquals("Call", LanguageManager.getInstance().getString(R.string.alert_popup_call));
        // With neither term nor resource, the key itself comes back.
        assertEquals("no_such_term", LanguageManager.getInstance().getString("no_such_term"));
    }

    @Test
    public void argumentsAreFilledIn() {
        // The arguments fill the %s placeholders in the definition.
        assertEquals("Ann is here", LanguageManager.getInstance().getString("position_arrived", new String[]{"Ann"}));
    }
}
