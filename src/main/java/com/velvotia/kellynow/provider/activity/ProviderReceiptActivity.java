/*
 * Shows the receipt for a finished provider request. onCreate builds a ProviderReceiptPresenter
 * from the Request in the "request" intent extra, then fills the status, address and job-details
 * views from presenter.getRequest(). The toolbar's back arrow is handed to the presenter, and the
 * contact popup's text and call choices do nothing. Both loading-bar callbacks of
 * IProviderReceiptScreen throw on every call, so the presenter must never invoke them for this
 * screen.
 */
package com.velvotia.kellynow.provider.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.view.JobDetailsView;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.provider.presenter.IProviderReceiptScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderReceiptPresenter;
import com.velvotia.serveturelibrary.provider.view.ProviderJobAddressView;
import com.velvotia.serveturelibrary.provider.view.ProviderJobStatusView;
import com.velvotia.serveturelibrary.util.ViewUtil;

public class ProviderReceiptActivity extends BaseActivity implements IProviderReceiptScreen {
    private ProviderReceiptPresenter presenter;
    private ProviderJobStatusView statusView;
    private TextView totalTimeText;
    private JobDetailsView detailsView;
    private ProviderJobAddressView addressView;
    private TextView sessionEarningsText;
    private TextView commentsText;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_receipt);
        // The presenter must exist before any view setup, because the status and details views
        // read the request back through presenter.getRequest() rather than from the intent.
        presenter = new ProviderReceiptPresenter(this, (Request) getIntent().getParcelableExtra("request"));
        // The toolbar id comes from a library's R class, not this app's, so the layout must hold a
        // view under that library id or the setTitle call below fails.
        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle("Receipt");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        statusView = findViewById(R.id.provider_receipt_job_status);
        addressView = findViewById(R.id.provider_receipt_job_add);
        detailsView = findViewById(R.id.provider_receipt_job_details);
        totalTimeText = findViewById(R.id.provider_receipt_total_time);
        sessionEarningsText = findViewById(R.id.activity_provider_receipt_earnings);
        commentsText = findViewById(R.id.activity_provider_receipt_comments);
        ratingBar = findViewById(R.id.activity_provider_receipt_rating);
        // The status label is always "Complete" whatever the request's own status; only the
        // request type is taken from the data.
        statusView.setStatusCompleted("Complete");
        statusView.setRequestType(presenter.getRequest().getWhenType());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateBack();
            }
        });
        addressView.setContactButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewUtil.showContactPopupWindow(v, "Requester", ConfigInfo.getContactButtonDisplayType("contact_button_method"), new ViewUtil.ContactPopupListener() {
                    @Override
                    public void onTextClicked() {
                        //do nothing from activity
                    }

                    @Override
                    public void onCallClicked() {
                        //do nothing from activity
                    }
                });
            }
        });
        detailsView.populateRequestDetails(presenter.getRequest());
    }

    @Override
    public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }
}
