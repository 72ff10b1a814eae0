/*
 * Opens ProviderProfileActivity for the signed-in worker and waits until the backend profile is
 * shown. It then opens the editor from the toolbar menu and checks the request code, the profile
 * handed on as an extra, and the controller left on the application. The save itself goes straight
 * through Server with a UserProfileDiff. After that, the editor's RESULT_OK is delivered to the
 * profile activity, and the test waits for the shown name to change, which proves the reload.
 */
package com.velvotia.kellynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.provider.activity.ProviderEditProfileActivity;
import com.velvotia.kellynow.provider.activity.ProviderProfileActivity;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The worker's own profile, its edit entry, and the reload after a saved edit. */
@RunWith(RobolectricTestRunner.class)
public class ProviderProfileTest {

    @Test
    public void profileOpensTheEditorAndReloadsAfterASave() throws Exception {
        ProfileWorker.signIn();
        ProviderProfileActivity activity = Robolectric.buildActivity(ProviderProfileActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.profile_name);
        // The name arrives with the backend response, so the test waits for it before reading the
        // other fields.
        Worker.waitFor(() -> "Walt Worker".equals(name.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.profile_contact_button).getVisibility());
        assertEquals("555-0142", ((TextView) activity.findViewById(R.id.profile_cell_phone)).getText().toString());

        ((Toolbar) activity.findViewById(io.intercom.android.R.id.toolbar)).getMenu().performIdentifierAction(R.id.provider_profile_menu_edit, 0);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProviderEditProfileActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(ProviderProfileActivity.EDIT_PROFILE_REQUEST, editor.requestCode);
        UserProfile handedOn = editor.intent.getParcelableExtra("user_profile");
        assertEquals("Walt", handedOn.getFirstName());
        // Opening the editor also left an EditProfileController with a profile list on the
        // application, the same setup EditProfileTest.openEditor does by hand.
        assertNotNull(((SipApplication) activity.getApplication()).getEditProfileController().getProfileInfoListCopy());

        // Saving through Server instead of the editor keeps the test on the profile screen. Only
        // first_name is put in the diff, and the later wait expects the last name Worker
        // unchanged.
        UserProfileDiff diff = new UserProfileDiff(null);
        diff.addProfileTextAttribute("first_name", "Walter");
        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(activity), diff).execute();
        // Delivering RESULT_OK for the editor's intent is what triggers the reload; the wait ends
        // only when the new first name appears.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        Worker.waitFor(() -> "Walter Worker".equals(name.getText().toString()));
    }
}
