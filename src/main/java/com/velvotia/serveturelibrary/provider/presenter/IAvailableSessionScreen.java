/*
 * Callbacks through which a presenter hands lists and load states to the screen. Each list update
 * carries a flag telling whether it came from a load that must leave the shown list as it is.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.model.AvailableListItem;

import java.util.List;

/**
 * The offers / interests list driven by AvailableSessionPresenter.
 */
public interface IAvailableSessionScreen {

    void refreshAvailableRequests(List<AvailableListItem> requests, boolean isFromVisibilityAction);

    void updateAvailableInterests(List<AvailableListItem> requests, boolean isFromVisibilityAction);

    void updateMyInterests(List<AvailableListItem> requests, boolean isFromVisibilityAction);

    void updateExternalJobs(List<AvailableListItem> requests, boolean isFromVisibilityAction);

    void showError(String message);

    void showToast(String message);

    /**
     * Called when the dynamic job search applications could not be loaded, including when the
     * worker has no employee id.
     */
    void myExternalJobsFailed();

    void showLoading();

    void hideLoading();
}
