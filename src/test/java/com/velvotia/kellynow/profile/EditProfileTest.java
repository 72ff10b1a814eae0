/*
 * Drives the worker's profile editor under Robolectric against the backend that ProfileWorker
 * reaches. Each test signs in, loads the current profile, puts an EditProfileController built from
 * it on the application, and launches ProviderEditProfileActivity with the same profile as the
 * user_profile extra. The tests then change fields and press the update button. They check either
 * the finished activity's result and the profile read again from the backend, or the error
 * dialog's text with the stored profile unchanged. openEditor must come first in each test because
 * it also does the sign-in.
 */
package com.velvotia.kellynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.provider.activity.ProviderEditProfileActivity;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import android.view.View;
import android.view.ViewGroup;

/** The worker edits the profile; what was changed is saved and read back from the backend, or refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Depth-first search in child index order. It returns the view itself if that view is an
     * EditText, otherwise the first match found by recursing into a ViewGroup's children. It
     * returns null for a non-EditText leaf or for a group with no EditText inside. The tests use
     * it to reach the dynamic field's input without knowing its id.
     */
    public static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sign-in comes before loading because profile() sends the stored auth token. The controller
     * is set on the application before the activity is built, so it is already present when
     * setup() takes the activity through creation and resume.
     */
    private static ProviderEditProfileActivity openEditor() throws Exception {
        ProfileWorker.signIn();
        ProfileInfoResponse loaded = ProfileWorker.profile();
        ((SipApplication) RuntimeEnvironment.getApplication()).setEditProfileController(new EditProfileController(loaded.getProfileInfo()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderEditProfileActivity.class)
                .putExtra("user_profile", UserProfile.createFromProfileInfoResponse(loaded));
        return Robolectric.buildActivity(ProviderEditProfileActivity.class, intent).setup().get();
    }

    /**
     * Changes three kinds of field (plain text, radio choice, dynamic field) and checks that each
     * is stored while an untouched field keeps its value.
     */
    @Test
    public void changedPhoneContactAndDynamicFieldAreSavedAndReadBack() throws Exception {
        ProviderEditProfileActivity activity = openEditor();

        EditText phone = activity.findViewById(R.id.edit_profile_phone_number);
        assertEquals("555-0142", phone.getText().toString());
        // The padding is on purpose: the assertion below expects 555-0199, so the value is trimmed
        // on its way to the backend.
        phone.setText(" 555-0199 ");
        // onFocusChange is called directly, as moving from one field to the next would trigger it.
        // The email field is only focused, not changed, and its value is later checked to be kept.
        activity.onFocusChange(phone, true);
        EditText email = activity.findViewById(R.id.edit_profile_email_address);
        activity.onFocusChange(email, true);
        ((RadioGroup) activity.findViewById(R.id.edit_profile_pref_contact)).check(R.id.edit_profile_both);
        // Confirms which field the dynamic fragment shows before typing into its first EditText;
        // the 40 is later read back as the max travel distance.
        assertEquals("Preferred contact", ((TextView) activity.findViewById(R.id.edit_profile_dynamic_fragment).findViewById(R.id.dynamic_field_name)).getText().toString());
        firstEditText(activity.findViewById(R.id.edit_profile_dynamic_fragment)).setText("40");

        activity.findViewById(R.id.provider_edit_update_button).performClick();
        // Result and backend are checked only once the activity is finishing.
        Worker.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The profile is fetched again from the backend, so each assertion checks what was stored.
        // The first name Walt shows that fields not edited kept their values.
        UserProfile saved = UserProfile.createFromProfileInfoResponse(ProfileWorker.profile());
        assertEquals("555-0199", saved.getPhone());
        assertEquals("worker@example.com", saved.getEmailAddress());
        assertEquals("Both", saved.getPreferredContact());
        assertEquals("40", saved.getMaxTravelDistance());
        assertEquals("Walt", saved.getFirstName());
    }

    @Test
    public void anEmptiedEmailIsRefusedWithTheServersMessage() throws Exception {
        ProviderEditProfileActivity activity = openEditor();
        EditText email = activity.findViewById(R.id.edit_profile_email_address);
        // Clearing the email and sending the focus event leaves a required field blank when update
        // is pressed.
        email.setText("");
        activity.onFocusChange(email, true);

        activity.findViewById(R.id.provider_edit_update_button).performClick();
        // A one-element array carries the found TextView out of the lambda, whose captured locals
        // must be effectively final.
        TextView[] message = new TextView[1];
        // The wait ends only on a latest dialog whose message view holds text, so a dialog without
        // a message does not end it.
        Worker.waitFor(() -> ShadowDialog.getLatestDialog() != null // the error dialog, not the loading one
                && (message[0] = ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null && message[0].length() > 0);

        assertEquals("An email address is required", message[0].getText().toString());
        // The editor stays open and the backend still holds the original address, so a refused
        // save writes nothing.
        assertFalse(activity.isFinishing());
        assertEquals("worker@example.com", UserProfile.createFromProfileInfoResponse(ProfileWorker.profile()).getEmailAddress());
    }

    /** A picked resume is uploaded first; the profile then carries the key the upload returned. */
    @Test
    public void pickedResumeIsUploadedBeforeTheProfileIsSaved() throws Exception {
        ProviderEditProfileActivity activity = openEditor();
        Uri resume = Uri.parse("content://files/cv.pdf");
        // Bytes registered for the content URI let the activity read the chosen file through its
        // ContentResolver.
        shadowOf(activity.getContentResolver()).registerInputStream(resume, new ByteArrayInputStream("my resume".getBytes()));

        activity.findViewById(R.id.edit_profile_dynamic_fragment).findViewById(R.id.fileUploadContainer).performClick();
        // Clicking the upload container must start a picker for result with ACTION_GET_CONTENT;
        // the picker is then answered with the registered URI, as if a file had been chosen.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(resume));
        activity.findViewById(R.id.provider_edit_update_button).performClick();
        Worker.waitFor(activity::isFinishing);

        // Only the key's prefix is checked because the upload produces the key. The message
        // argument shows the actual key if the check fails.
        String key = resumeKey(ProfileWorker.profile());
        assertTrue(key, key != null && key.startsWith("files/"));
    }

    /**
     * Scans the profile entries for the one named resume and returns its data as a string. It
     * returns null when there is no such entry or its data is absent or JSON null, which the
     * caller's assertion turns into a failure.
     */
    private static String resumeKey(ProfileInfoResponse profile) {
        for (com.velvotia.serveturelibrary.model.response.ProfileInfo info : profile.getProfileInfo()) {
            if ("resume".equals(info.getName()) && info.getData() != null && !info.getData().isJsonNull()) return info.getData().getAsString();
        }
        return null;
    }
}
