package com.velvotia.serveturelibrary.requester.presenter;

import android.widget.ArrayAdapter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.provider.presenter.SettingsPresenter;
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

    /** The worker settings' spinner list and saved position serve here too. */
    public ArrayAdapter<String> initSilenceSpinnerAdapter(int layout) {
        return SettingsPresenter.silenceSpinnerAdapter(screen.getContext(), layout);
    }

    public int getDefaultSelection() {
        return SettingsPresenter.getDefaultSelection();
    }

    public void silenceSpinnerClicked(int position) {
        selectedSilenceItem = position;
    }
}
