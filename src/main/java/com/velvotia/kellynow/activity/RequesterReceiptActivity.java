/*
 * Shows a read-only receipt for a completed request: the status view set to complete, the job
 * details, the accepted interpreter's name and review rating, and the review's comments and open
 * issues. All data comes from the Request parcelable under the "request" extra, read once in
 * onCreate. The contact button opens a popup, and tapping the profile image opens ProfileActivity
 * for the same interpreter.
 */
package com.velvotia.kellynow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.view.JobDetailsView;
import com.velvotia.kellynow.view.request.RequestStatusView;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class RequesterReceiptActivity extends AppCompatActivity {

    private RequestStatusView requestStatusView;
    private JobDetailsView jobDetailsView;
    private RatingBar ratingBar;
    private CircleImageView profileImage;
    private TextView providerName;
    private Button contactButton;
    private TextView optionalCommentsTv;
    private TextView openIssuesTv;
    private View optionalCommentsHolder;
    private View openIssuesHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requester_receipt);

        // Fetch the request from the parcelable data in the intent
        Intent intent = getIntent();
        // The caller must put a Request under "request" that has an accepted interpreter and an
        // interpreter review, since both are dereferenced below without checks.
        Parcelable parcelableRequest = intent.getParcelableExtra("request");
        final Request request = (Request) parcelableRequest;
        final Interpreter acceptedInterpreter = request.getAcceptedInterpreter();

        Toolbar mToolbar = findViewById(io.intercom.android.R.id.toolbar);

        mToolbar.setTitle("Receipt");
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestStatusView = findViewById(R.id.review_request_status_view);
        requestStatusView.setStatusComplete();

        jobDetailsView = findViewById(R.id.job_details_view);

        ratingBar = findViewById(R.id.review_client_rating);
        profileImage = findViewById(R.id.review_profile_image);
        providerName = findViewById(R.id.review_provider_name);
        contactButton = findViewById(R.id.review_contact);
        // The button takes its background from ColorUtil's primary color rather than from the
        // layout.
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());

        optionalCommentsTv = findViewById(R.id.receipt_optional_comments);
        openIssuesTv = findViewById(R.id.receipt_open_issue);
        optionalCommentsHolder = findViewById(R.id.receipt_optional_comments_container);
        openIssuesHolder = findViewById(R.id.reciept_open_issue_container);

        jobDetailsView.populateRequestDetails(request);

        providerName.setText(acceptedInterpreter.getName());

        // The popup is anchored to the tapped button, titled with the interpreter's name, and laid
        // out by the contact_button_method config value.
        contactButton.setOnClickListener(v ->
                ViewUtil.showContactPopupWindow(
                        v,
                        acceptedInterpreter.getName(),
                        ConfigInfo.getContactButtonDisplayType("contact_button_method"),
                        new ViewUtil.ContactPopupListener() {
                            @Override
                            public void onCallClicked() {

                            }
                            @Override
                            public void onTextClicked() {
                            }
                        }
                )
        );

        // Display only: whole stars out of five, and setIsIndicator keeps the user from changing
        // the stored rating.
        ratingBar.setStepSize(1.0f);
        ratingBar.setMax(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setRating(request.getInterpreterReview().getRatingStars());

        profileImage.setClickable(true);

        profileImage.setOnClickListener(v -> {
            Intent intent1 = new Intent(RequesterReceiptActivity.this, ProfileActivity.class);
            // The profile screen receives the interpreter under the key "interpreter".
            intent1.putExtra("interpreter", acceptedInterpreter);
            startActivity(intent1);
        });

        // A null or empty comment hides the whole container, so no empty label is left on the
        // receipt.
        if(request.getInterpreterReview().getOptionalComments()!= null && !request.getInterpreterReview().getOptionalComments().isEmpty()){
            optionalCommentsTv.setText(request.getInterpreterReview().getOptionalComments());
        } else {
            optionalCommentsHolder.setVisibility(View.GONE);
        }

        // Open issues show only when the review marks the interpreter late or a no-show; otherwise
        // the container is hidden even if getOpenIssues has text.
        if(request.getInterpreterReview().isLate()|| request.getInterpreterReview().isNoShow()){
            String issues = request.getInterpreterReview().getOpenIssues();

            openIssuesTv.setText(issues);

        } else {
            openIssuesHolder.setVisibility(View.GONE);
        }

    }
}
