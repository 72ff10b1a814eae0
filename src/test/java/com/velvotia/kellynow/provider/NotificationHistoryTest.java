/*
 * Seeds the notification store with two pushes, an update dated two days back and a job offer
 * dated today, then opens the history screen visible. Both section counts should be 1. A raw
 * down-and-up touch on the top row of the new list acts as a tap, which should start the job
 * acceptance screen for the offered job and mark that push read in the store.
 */
package com.velvotia.kellynow.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.JobAcceptanceActivity;
import com.velvotia.kellynow.provider.activity.NotificationHistoryActivity;
import com.velvotia.serveturelibrary.model.VelvotiaNotification;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.util.NotificationHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

/** Stored pushes, today's under "new" and older ones under "earlier"; tapping a new job opens it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest {

    @Test
    public void pushesAreSplitByDayAndATappedOfferOpensItsJob() {
        Worker.signIn("apply");
        NotificationHistoryManager store = new NotificationHistoryManager();
        // Dated two days back, so it falls under "earlier".
        store.insertNotification(new VelvotiaNotification("a", "Shift changed", "", false, LocalDate.now().minusDays(2).toString(),
                null, null, false, false, "1002", "UPDATE", null, "200"));
        // Dated today, so it is the only row under "new". Its job id, 950, is expected in the
        // started intent.
        store.insertNotification(new VelvotiaNotification("b", "New job offered", "", false, LocalDate.now().toString(),
                "950", "3", false, false, null, "NEWJOB", null, "200"));

        // The activity is made visible so its views are attached and can take touch events.
        NotificationHistoryActivity activity = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().visible().get();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvNewCount)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvEarlierCount)).getText().toString());

        RecyclerView newList = activity.findViewById(R.id.listNew);
        // Measuring and laying out the list places its first row at the top, so the touch at (10,
        // 10) lands on that row.
        newList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        newList.layout(0, 0, 1080, 800);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the row.
        newList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        newList.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent job = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobAcceptanceActivity.class.getName(), job.getComponent().getClassName());
        assertEquals(950, job.getIntExtra("job_id", 0));
        // Read back from the store: push "b" is now marked read.
        assertTrue(store.getAllNotification().stream().filter(n -> n.getId().equals("b")).findFirst().get().isRead());
    }
}
