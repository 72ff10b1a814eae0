package com.velvotia.serveturelibrary.requester.presenter;

import android.widget.ArrayAdapter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.requester.screen.IRequesterCommunicationsScreen;
import com.velvotia.serveturelibrary.util.DataManager;

import java.util.Calendar;

/**
 * The requester's notification silence, kept under the same keys as the worker's settings:
 * "silence" is the end time in ms, "selected_time" the spinner position. The screen has no
 * loading bar, so nothing here shows one.
 */
public class RequesterCommunicationsActivityPresenter extends Presenter<IRequesterCommunicationsScreen, Void> {

    private static final int[] SILENCE_MINUTES = {0, 30, 60, 240, 480, 600, 1440, 10080, 40320};
    private static final int INDEFINITELY = 9;

    private int selectedSilenceItem;

    public RequesterCommunicationsActivityPresenter(IRequesterCommunicationsScreen screen) {
        super(screen, null);
        selectedSilenceItem = getDefaultSelection();
    }

    public void navigateBack() {
        screen.close();
    }

    /**
     * "Indefinitely" is stored as 100 years ahead; "Not set" as now, which has already passed.
     */
    public void saveCommunicationPreference() {
        Calendar cal = Calendar.getInstance();
        if (selectedSilenceItem == INDEFINITELY) {
            cal.add(Calendar.YEAR, 100);
        } else {
            cal.add(Calendar.MINUTE, SILENCE_MINUTES[selectedSilenceItem]);
        }
        DataManager.putLongValueWithKey("silence", cal.getTimeInMillis());
        DataManager.putIntegerValueWithKey("selected_time", selectedSilenceItem);
        screen.close();
    }

    public ArrayAdapter<String> initSilenceSpinnerAdapter(int layout) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(screen.getContext(), layout);
        adapter.add("Not set");
        adapter.add("30 min");
        adapter.add("1 hour");
        adapter.add("4 hours");
        adapter.add("8 hours");
        adapter.add("10 hours");
        adapter.add("1 day");
        adapter.add("1 week");
        adapter.add("1 month");
        adapter.add("Indefinitely");
        return adapter;
    }

    /**
     * The saved position while the silence lasts, otherwise 0 ("Not set").
     */
    public int getDefaultSelection() {
        if (DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            return 0;
        }
        return DataManager.integerValueWithKey("selected_time");
    }

    public void silenceSpinnerClicked(int position) {
        selectedSilenceItem = position;
    }
}
