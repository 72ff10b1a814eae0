/*
 * Feeds ACTION_VIEW intents carrying a link into the DeepLinkHandler singleton and checks the
 * intent it hands back. The query parameters become extras: user_id turns into an int userId,
 * request_id into an int id_from_notification, and the whole link is kept under deepLink. When
 * user_id is not a number, only that one extra is dropped.
 */
package com.velvotia.kellynow.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.velvotia.serveturelibrary.util.DeepLinkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link opened from outside goes through DeepLinkHandler and the application's converter
 * (NotificationFactory.createIntent) to the launch screen with what the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Captures the intent from onLinkHandled in a one-element array, because the anonymous
     * callback cannot assign a local. The array is read right after receiveDeepLink returns, so
     * the result is null unless the callback ran before the return.
     */
    private static Intent handle(String link) {
        Intent[] handled = new Intent[1];
        DeepLinkHandler.getInstance().receiveDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link)),
                new DeepLinkHandler.OnComplete() {
                    @Override
                    public void onLinkHandled(Intent intent) {
                        handled[0] = intent;
                    }

                    @Override
                    public void onHasNoLink() {
                    }
                });
        return handled[0];
    }

    @Test
    public void linkBecomesTheLaunchIntentWithItsUserRequestAndAction() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "https://links.example/open?user_id=12&request_id=57&action=NEWJOB&job_id=5&job_instance=9";

        Intent target = handle(link);
        // The expected component comes from the package manager's launch intent, so the check
        // holds whichever activity is the launcher.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), target.getComponent());
        assertEquals(12, target.getIntExtra("userId", -1));
        assertEquals(57, target.getIntExtra("id_from_notification", 0));
        assertEquals("NEWJOB", target.getStringExtra("action"));
        // job_id stays a string extra, while user_id and request_id are parsed to ints.
        assertEquals("5", target.getStringExtra("job_id"));
        assertEquals(link, target.getStringExtra("deepLink"));
        // The check uses identity rather than equality: the handler keeps as its target the same
        // intent object it passed to the callback.
        assertTrue(target == DeepLinkHandler.getInstance().getTarget());
    }

    @Test
    public void aUserIdThatIsNoNumberIsLeftOutAndTheRestOfTheLinkKept() {
        String link = "https://links.example/open?user_id=abc&request_id=57";

        Intent target = handle(link);

        // -1 is the default given to getIntExtra, so getting it back shows that no userId extra
        // was put.
        assertEquals(-1, target.getIntExtra("userId", -1));
        assertEquals(57, target.getIntExtra("id_from_notification", 0));
        assertEquals(link, target.getStringExtra("deepLink"));
    }
}
