/*
 * Shows the review screen for a completed request and turns the user's input into a review result
 * and a completion event. onCreate reads the "request" and "interpreter" parcelables from the
 * launching intent and fills the job details, name, photo and contact button. It also sets up the
 * rating bar, comments box, open-issue view, and a dynamic-field fragment built from the request's
 * requester review attributes. On submit, createInterpreterReview gathers the rating, comments and
 * issue flags, and createServiceRequestCompletion gathers the filled dynamic fields. The
 * completion goes out as a SubmitReviewEvent, and the review goes back to the caller before the
 * activity finishes. The helpers rely on requestId, providerReviewAttributes and
 * dynamicFieldManager, so they only work after onCreate has set them.
 */
package com.velvotia.kellynow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.view.JobDetailsView;
import com.velvotia.kellynow.view.OpenIssueView;
import com.velvotia.kellynow.view.request.RequestStatusView;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.SubmitReviewEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.InterpreterReview;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.TextResolvedAttribute;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewInterpreterActivity extends AppCompatActivity {
    /**
     * Request code for launching this screen for a result; nothing in this class reads it.
     */
    public static final int REQUEST_CODE = 265;
    /**
     * Result code set by the submit button, paired with the "interpreter_review" extra.
     */
    public static final int RESULT_REVIEW_SUBMITTED = 137;
    /**
     * Stays null when the interpreter has no phone number, and then the call option does nothing.
     */
    String interpreterPhoneNumber;
    String interpreterPhotoUrl;
    int requestId;
    private JobDetailsView jobDetailsView;
    private TextView providerName;
    private Button contactButton;
    private RatingBar ratingBar;
    private EditText optionalComments;
    private CircleImageView profileImage;
    private RequestStatusView requestStatusView;
    private OpenIssueView openIssueView;
    private Button submitButton;
    private DynamicFieldFragment dynamicFieldFragment;
    private DynamicFieldManager dynamicFieldManager;
    /**
     * Requester review attributes of the request: findAttribute searches them by name and the
     * dynamic fields are built from them.
     */
    List<Attribute> providerReviewAttributes;
    /**
     * Receives one rating and one comment attribute each time createInterpreterReview runs.
     */
    List<ResolvedAttribute> resolvedAttributes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_interpreter);
        // Both extras must be present, since each is dereferenced below without a null check.
        Request request = getIntent().getParcelableExtra("request");
        Interpreter interpreter = getIntent().getParcelableExtra("interpreter");

        if (interpreter.hasPhoneNumber()) {
            interpreterPhoneNumber = interpreter.getPhoneNumber();
        }
        // Holds a path relative to Server.RESOURCE_BASE; if it is null, no image load is started.
        interpreterPhotoUrl = getIntent().getStringExtra("interpreter_photo");
        requestId = request.getRequestId();
        providerReviewAttributes = request.getActionAttributes().getRequesterReviewAttributes();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("review_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way sets no result, so the caller gets the default cancelled
                // result.
                finish();
            }
        });


        requestStatusView = findViewById(R.id.review_request_status_view);
        requestStatusView.setStatusComplete();
        jobDetailsView = findViewById(R.id.job_details_view);
        profileImage = findViewById(R.id.review_profile_image);
        providerName = findViewById(R.id.review_provider_name);
        contactButton = findViewById(R.id.review_contact);
        contactButton.setText(LanguageManager.getInstance().getString("contact_button"));
        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        ratingBar = findViewById(R.id.review_client_rating);
        // With whole-star steps getRating returns integral values, so the int cast in
        // createInterpreterReview loses nothing, for example 4.0 becomes 4.
        ratingBar.setStepSize(1);
        ratingBar.setMax(5);
        optionalComments = findViewById(R.id.review_optional_comments);
        openIssueView = findViewById(R.id.review_open_issue_view);
        submitButton = findViewById(R.id.review_submit_button);
        submitButton.setText(LanguageManager.getInstance().getString("alert_popup_submit"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The review is built first from the current widgets, then the event is posted,
                // then the result is set; finish() closes the screen right after, so this runs
                // once per screen.
                InterpreterReview interpreterReview = createInterpreterReview(request);
                EventBus.Companion.getInstance().putSubmitReviewEvent(new SubmitReviewEvent(createServiceRequestCompletion()));
                Intent data = new Intent();
                data.putExtra("interpreter_review", interpreterReview);
                setResult(RESULT_REVIEW_SUBMITTED, data);
                finish();
            }
        });

        jobDetailsView.populateRequestDetails(request);
        providerName.setText(interpreter.getName());

        // The button is hidden only when the configured method equals "none" ignoring case, for
        // example "NONE"; a null or any other value keeps it visible.
        boolean contactButtonNone = false;
        String contactButtonDisplayType = ConfigInfo.getContactButtonDisplayType("contact_button_method");
        if (contactButtonDisplayType != null) {
            contactButtonNone = contactButtonDisplayType.equalsIgnoreCase("none");
        }
        if (contactButtonNone) {
            contactButton.setVisibility(View.GONE);
        } else {
            contactButton.setOnClickListener(v ->
                    ViewUtil.showContactPopupWindow(v, interpreter.getName(), ConfigInfo.getContactButtonDisplayType("contact_button_method"), new ViewUtil.ContactPopupListener() {
                        @Override
                        public void onCallClicked() {
                            if (interpreterPhoneNumber != null) {
                                // ACTION_CALL dials directly and needs the CALL_PHONE permission.
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                phoneIntent.setData(Uri.parse("tel:" + interpreterPhoneNumber));
                                startActivity(phoneIntent);
                            }
                        }

                        @Override
                        public void onTextClicked() {
                        }
                    }));
        }

        profileImage.setClickable(true);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen receives the same interpreter and request id shown here.
                Intent profileIntent = new Intent(ReviewInterpreterActivity.this, ProfileActivity.class);
                profileIntent.putExtra("interpreter", interpreter);
                profileIntent.putExtra("request_id", requestId);
                startActivity(profileIntent);
            }
        });

        if (interpreterPhotoUrl != null) {
            // The placeholder is shown until the photo at the resource base plus relative path has
            // loaded.
            Picasso.get()
                    .load(Server.RESOURCE_BASE + interpreterPhotoUrl)
                    .placeholder(R.drawable.ic_missing_photo)
                    .into(profileImage);
        }


        // The same attribute list drives both the dynamic fields and findAttribute, so both read
        // from one source.
        List<DynamicField> dynamicFields = DynamicFieldsFactory.createFromActionAttributesForRequesterReview(providerReviewAttributes);
        dynamicFieldManager = new DynamicFieldManager(this, dynamicFields, true);

        // The fragment comes from the layout and gets the manager whose fields
        // createResolvedDynamicFields reads later.
        dynamicFieldFragment = (DynamicFieldFragment) getSupportFragmentManager().findFragmentById(R.id
                .review_interpreter_dynamic_fragment);
        dynamicFieldFragment.setDynamicFieldManager(dynamicFieldManager);

    }

    /**
     * Builds the review from the rating, the trimmed comments and the open-issue view. Example: 3
     * stars and "  fine " give ratingStars 3 and comments "fine", each also added as a resolved
     * attribute.
     */
    private InterpreterReview createInterpreterReview(Request request) {
        InterpreterReview interpreterReview = new InterpreterReview();
        int ratingStars = (int) ratingBar.getRating();
        String comments = optionalComments.getText().toString().trim();
        interpreterReview.setRatingStars(ratingStars);
        // findAttribute returns null when no "service_review" attribute exists, and that null is
        // passed on as is.
        CountResolvedAttribute serviceRating = new CountResolvedAttribute(findAttribute("service_review"), ratingStars);
        resolvedAttributes.add(serviceRating);
        interpreterReview.setOptionalComments(comments);
        TextResolvedAttribute review = new TextResolvedAttribute(findAttribute("requester_comments"), comments);
        resolvedAttributes.add(review);
        interpreterReview.setLate(openIssueView.isLateChecked());
        interpreterReview.setNoShow(openIssueView.isNoShowChecked());
        // Late count comes from the open-issue view alongside the late and no-show flags.
        interpreterReview.setLateCount(openIssueView.getCount());
        return interpreterReview;
    }

    /**
     * Returns the first attribute whose name matches ignoring case, or null when none matches.
     */
    private Attribute findAttribute(String name) {
        for (Attribute attribute : providerReviewAttributes) {
            if (attribute.getName().equalsIgnoreCase(name)) {
                return attribute;
            }
        }

        return null;
    }

    /**
     * Only filled fields contribute, in the manager's order; if none is filled the list is empty.
     */
    private List<JsonObject> createResolvedDynamicFields() {
        List<JsonObject> resolvedValues = new ArrayList<>();
        for (DynamicField dynamicField : dynamicFieldManager.getDynamicFields()) {
            if (dynamicField.isFilled()) {
                resolvedValues.add(dynamicField.getResolvedValue());
            }
        }
        return resolvedValues;
    }

    /**
     * Marks the request complete and attaches its id and the filled dynamic field values; the
     * submit button sends this in the SubmitReviewEvent.
     */
    private ServiceRequestCompletion createServiceRequestCompletion() {
        ServiceRequestCompletion serviceRequestCompletion = new ServiceRequestCompletion();
        serviceRequestCompletion.setComplete();
        serviceRequestCompletion.setRequestId(requestId);
        serviceRequestCompletion.setResolvedDynamicFields(createResolvedDynamicFields());
        return serviceRequestCompletion;
    }
}
