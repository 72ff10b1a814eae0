package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.jobsearch.model.Workflow;

import java.util.List;

/**
 * Second screen of ProviderMainPresenter: the workflow ("your forms") button and list, the job
 * search bar and the availability icon.
 */
public interface IProviderMainExternalScreen {

    void setWorkflowButtonVisibility(boolean isSubmitted, String title);

    void showWorkflowList(List<Workflow> workflows);

    void showLoadingBar();

    void hideLoadingBar();

    void showFlyoverWebView(String url, String title, boolean isHtml, boolean shouldMarkAsReadOnComplete);

    void setJobSearchBarVisibility(boolean visible);

    void setAvailabilityIconStatus(boolean isAvailable);
}
