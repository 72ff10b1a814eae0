/*
 * Tests SettingsActivity against the backend and DataManager storage. The first test changes the
 * contact checkboxes, phone, silence and pre-shift reminder, saves, then checks the values kept
 * locally and the profile on the backend. The second test seeds stored values before building the
 * activity and checks which spinner items are selected when the screen opens.
 */
package com.velvotia.kellynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.SettingsActivity;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contact preferences, silence and the pre-shift reminder, saved from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void contactChoicesGoToTheBackendAndSilenceAndReminderAreKept() throws Exception {
        ProfileWorker.signIn();
        // The reminder starts off so that the later click on its switch turns it on.
        DataManager.putBoolValueWithKey("pre_shift_reminder_enabled", false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The test waits for the communications section to become visible before reading values
        // that come from the profile.
        Worker.waitFor(() -> activity.findViewById(R.id.communications_content).getVisibility() == View.VISIBLE);

        CheckBox text = activity.findViewById(R.id.communications_contact_text);
        CheckBox none = activity.findViewById(R.id.communications_contact_none);
        assertTrue(text.isChecked());
        assertEquals("555-0142", ((EditText) activity.findViewById(R.id.communications_edit_phone)).getText().toString());

        // None and the contact methods exclude each other: checking None clears Text, and checking
        // Text and Email afterwards clears None. Text plus Email is saved as the preferred contact
        // Both.
        none.setChecked(true);
        assertFalse(text.isChecked());
        text.setChecked(true);
        ((CheckBox) activity.findViewById(R.id.communications_contact_email)).setChecked(true);
        assertFalse(none.isChecked());
        ((EditText) activity.findViewById(R.id.communications_edit_phone)).setText("555-0100 ");
        Spinner silence = activity.findViewById(R.id.silence_spinner);
        // Position 2 in both spinners. For the reminder it maps to 60 minutes, shown as 1 hour.
        // For silence it is kept as selected_time 2 and silences for about an hour.
        silence.getOnItemSelectedListener().onItemSelected(silence, null, 2, 2);
        Spinner preShift = activity.findViewById(R.id.pre_shift_reminder_spinner);
        preShift.getOnItemSelectedListener().onItemSelected(preShift, null, 2, 2);
        assertEquals("Remind me 1 hour before a shift", ((TextView) activity.findViewById(R.id.tv_pre_shift_reminder)).getText().toString());
        Switch reminder = activity.findViewById(R.id.swPreShiftReminder);
        reminder.setPressed(true);
        reminder.performClick();
        assertTrue(reminder.isChecked());
        // Taken before saving so the silence end can be checked as a span. Position 2 must land
        // more than 59 and at most 61 minutes after this instant, which allows for the time spent
        // saving.
        long before = System.currentTimeMillis();

        activity.findViewById(R.id.communications_save).performClick();
        Worker.waitFor(activity::isFinishing);

        assertEquals(60, DataManager.integerValueWithKey("pre_shift_reminder_minutes"));
        assertTrue(DataManager.boolValueWithKey("pre_shift_reminder_enabled"));
        assertEquals(2, DataManager.integerValueWithKey("selected_time"));
        long silencedFor = DataManager.longValueWithKey("silence") - before;
        assertTrue(silencedFor > 59 * 60_000L && silencedFor <= 61 * 60_000L);
        // The backend is polled rather than read once, since the update need not have reached it
        // by the time the activity finishes; the phone is checked only after Both appears.
        Worker.waitFor(() -> "Both".equals(profile().getPreferredContact()));
        assertEquals("555-0100", profile().getPhone());
    }

    /** A saved reminder time and a running silence come back selected; unknown or expired ones fall back to the first item. */
    @Test
    public void savedChoicesAreSelectedAgainUntilTheyNoLongerApply() {
        ProfileWorker.signIn();
        // 240 minutes, and silence item 3 with an end one minute ahead, both map to the 4 hours
        // item.
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 240);
        DataManager.putIntegerValueWithKey("selected_time", 3);
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() + 60_000);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("4 hours", ((Spinner) activity.findViewById(R.id.pre_shift_reminder_spinner)).getSelectedItem());
        assertEquals("4 hours", ((Spinner) activity.findViewById(R.id.silence_spinner)).getSelectedItem());

        // 45 minutes matches no item, and a silence end one millisecond in the past counts as
        // expired. selected_time stays 3, so Not set comes from the expired end alone.
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 45);
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() - 1);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.pre_shift_reminder_spinner)).getSelectedItemPosition());
        assertEquals("Not set", ((Spinner) activity.findViewById(R.id.silence_spinner)).getSelectedItem());
    }

    /**
     * Reads the stored profile again and wraps any IOException in AssertionError. Callers,
     * including the waitFor condition, need not handle it, and a failed request fails the test.
     */
    private static UserProfile profile() {
        try {
            return UserProfile.createFromProfileInfoResponse(ProfileWorker.profile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
