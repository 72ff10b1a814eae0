/*
 * Checks the earnings screen against the signed-in test worker. The screen sets its list adapter
 * only when the backend answers, so the test waits for the adapter before it binds the total row
 * and a shift row by hand. It then clicks the shift and reads the intent the activity starts. Test
 * mode is switched off after every test.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.EarningsActivity;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import com.velvotia.serveturelibrary.server.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The worker's two paid shifts (8 h each at 18.00) under the total; a shift opens its details. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so no later test starts with test mode still
        // on.
        Server.setTestMode(false);
    }

    @Test
    public void paidShiftsAreListedUnderTheirTotal() {
        Worker.signIn("apply");
        MainThreadCallbacks.install(); // the screen fills its list in the answer
        EarningsActivity activity = Robolectric.buildActivity(EarningsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_with_ab);
        // The adapter is null until the answer arrives, so reading it at once would fail.
        Worker.waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One total row followed by the two paid shifts.
        assertEquals(3, adapter.getItemCount());
        // Holders for the total and the shift rows are both created with view type 0; the bound
        // position decides what each one shows.
        RecyclerView.ViewHolder total = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(total, 0);
        // Worked total: two shifts of 8 h make 16.00 h, and 16 × 18.00 gives 288.00.
        assertEquals("$288.00 · 16.00 h", ((TextView) total.itemView.findViewById(R.id.tv_earning_amount)).getText().toString());

        RecyclerView.ViewHolder shift = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(shift, 1);
        // The bound shift row's click starts the details screen, which carries the shift's id in
        // the notification-id extra.
        shift.itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1002, details.getIntExtra("id_from_notification", 0));
    }
}
