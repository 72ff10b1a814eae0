/*
 * Opens FlyoverWebViewActivity as app screens do, through
 * FrameworkBaseActivity.showFlyoverWebView, and checks what its WebView received. That is a URL
 * loaded directly, HTML loaded as data with the form-submitting client, or, for a form's picture,
 * a camera intent that writes to a content URI. Each test builds the page from the intent the base
 * screen actually started, so the extras passed between the two activities are covered as well.
 */
package com.velvotia.serveturelibrary.provider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlyoverWebViewActivityTest {

    @Before
    public void setUp() {
        // Each test sets up DataManager on the test application before the base screen is built.
        DataManager.Initialize(RuntimeEnvironment.getApplication());
    }

    private FlyoverWebViewActivity open(String content, String title, boolean isHtml) {
        FrameworkBaseActivity screen = Robolectric.buildActivity(FrameworkBaseActivity.class).setup().get();
        screen.showFlyoverWebView(content, title, isHtml, false);
        // Takes the intent the base screen started rather than composing one, so any change to the
        // extras it writes shows up here.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlyoverWebViewActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the page through create, start and resume with that intent.
        return Robolectric.buildActivity(FlyoverWebViewActivity.class, started).setup().get();
    }

    @Test
    public void opensTheUrlHandedToIt() {
        FlyoverWebViewActivity page = open("https://jobs.example/terms", "Terms", false);

        WebView webView = page.findViewById(R.id.wv_content);
        // With isHtml false the content is loaded as a URL and the title appears in tv_title.
        assertEquals("https://jobs.example/terms", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void showsTheHtmlHandedToIt() {
        String html = "<html><body><p>Time and expense</p></body></html>";
        FlyoverWebViewActivity page = open(html, "Bullhorn Time and Expense", true);

        WebView webView = page.findViewById(R.id.wv_content);
        // With isHtml true the same string reaches loadDataWithBaseURL unchanged, and the
        // WebViewClient is the activity's SubmitFormWebViewClient.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(webView).getWebViewClient() instanceof FlyoverWebViewActivity.SubmitFormWebViewClient);
    }

    @Test
    public void aPictureForAFormIsTakenIntoAFileTheCameraCanWrite() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a fake camera app so the package manager finds an activity for
        // ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        FlyoverWebViewActivity page = open("https://jobs.example/form", "Form", false);
        WebView webView = page.findViewById(R.id.wv_content);
        // Calls the chooser entry point with an image accept type; the chooser shows a dialog, and
        // item 1 in it starts the camera.
        shadowOf(webView).getWebChromeClient().openFileChooser(value -> { }, "image/*", "");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Uri output = shadowOf(page).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI, not a file path, is what another app can be granted write access to on
        // recent Android versions.
        assertEquals("content", output.getScheme());
    }
}
