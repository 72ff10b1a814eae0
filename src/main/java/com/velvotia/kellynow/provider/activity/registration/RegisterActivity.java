/*
 * Runs a multi-step provider sign-up inside one activity. A RegisterPresenter drives the flow and
 * calls back through the IRegisterScreen methods here, and this activity swaps the personal,
 * professional, payment, terms and apply-questions fragments into the load_content container. A
 * RegistrationManager built around the presenter collects the answers. Dynamic field values from
 * the professional fragment are copied into it whenever the user moves forward or back, and the
 * form it builds is posted by the presenter. onCreate creates every fragment and the manager
 * before presenter.getRegInfo() starts the flow, and signInUser ends it by returning the
 * credentials as the activity result.
 */
package com.velvotia.kellynow.provider.activity.registration;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.activity.ApplyQuestionsFragment;
import com.velvotia.kellynow.provider.fragment.registration.RegisterPaymentFragment;
import com.velvotia.kellynow.provider.fragment.registration.RegisterPersonalFragment;
import com.velvotia.kellynow.util.LoadingViewManager;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.dynamic.fragment.RegisterProfessionalDynamicFragment;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.provider.fragment.TermsAndConditionsFragment;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.util.List;

public class RegisterActivity extends BaseActivity implements IRegisterScreen {

    public static final int REGISTER_REQUEST_CODE = 35209;

    /**
     * Passed to startActivityForResult by navigateToAppSettings; that result, like every other,
     * reaches onActivityResult and is forwarded to the professional fragment.
     */
    public static final int REQUEST_PERMISSION_SETTING = 667;
    /**
     * Compared in onRequestPermissionsResult to decide between starting image handling and sending
     * the user to app settings.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 666;

    public RegisterPresenter presenter;
    Toolbar toolbar;

    /**
     * Created in onCreate from the presenter and exposed through getRegistrationManager; it holds
     * the registration info, resolved dynamic fields and file uploads until createRegistrationForm
     * reads them.
     */
    private RegistrationManager registrationManager;

    /**
     * Built at field initialisation, so it already exists when onCreate calls setScreen on it; the
     * other step fragments are built in onCreate.
     */
    private ApplyQuestionsFragment applyQuestionsFragment = new ApplyQuestionsFragment();
    private RegisterPaymentFragment registerPaymentFragment;
    private RegisterPersonalFragment registerPersonalFragment;
    private RegisterProfessionalDynamicFragment registerProfessionalFragment;
    private TermsAndConditionsFragment termsAndConditionsFragment;

    private LoadingViewManager loadingViewManager;

    private int primaryOwnerId;
    /**
     * Stays 0 unless the extra bundle has a nonzero orderId and a non-null jobTitle; signInUser
     * returns it only when nonzero.
     */
    private long orderID;
    private String jobTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_register);

        // The presenter must exist before the RegistrationManager, which is constructed from it
        // further down.
        presenter = new RegisterPresenter(this);

        toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setTitle(LanguageManager.getInstance().getString("registration_title"));
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        loadingViewManager = new LoadingViewManager(this);
        // The loading view stays up until hideLoadingBar calls showContent.
        loadingViewManager.startLoading();

        // The job card is shown only when the extra bundle has both a nonzero orderId and a
        // non-null jobTitle. For example, an orderId of 0 leaves the card hidden and orderID at 0,
        // so no order id goes back in the result.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extraBundle")) {
            Bundle extraBundle = getIntent().getExtras().getBundle("extraBundle");
            if (extraBundle != null && extraBundle.getLong("orderId") != 0 && extraBundle.getString("jobTitle") != null) {
                orderID = extraBundle.getLong("orderId");
                jobTitle = extraBundle.getString("jobTitle");
                CardView cardView = findViewById(R.id.container_job_card);

                TextView jobName = findViewById(R.id.tv_job_name);
                TextView jobID = findViewById(R.id.tv_job_id);

                if (jobTitle != null && orderID != 0) {
                    jobName.setText(jobTitle);
                    jobID.setText(String.valueOf(orderID));
                }

                cardView.setVisibility(View.VISIBLE);
            }
        }

        registrationManager = new RegistrationManager(presenter);

        applyQuestionsFragment.setScreen(this);

        registerPersonalFragment = new RegisterPersonalFragment();
        registerProfessionalFragment = new RegisterProfessionalDynamicFragment();

        Bundle extras = new Bundle();
        // The professional fragment receives the primary colour resource id under
        // "next_step_color"; arguments have to be set before the fragment is added.
        extras.putInt("next_step_color", R.color.primary);

        registerProfessionalFragment.setArguments(extras);

        registerPaymentFragment = new RegisterPaymentFragment();
        termsAndConditionsFragment = new TermsAndConditionsFragment();
        // Links the terms fragment back to this activity as its screen.
        termsAndConditionsFragment.attachScreen(this);


        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extraBundle")) {
            Bundle extraBundle = getIntent().getExtras().getBundle("extraBundle");
            if (extraBundle != null && extraBundle.getLong("orderId") != 0 && extraBundle.getString("jobTitle") != null) {
                orderID = extraBundle.getLong("orderId");
            }

            // primaryOwnerId is read whenever the key exists, even when the job card was not shown
            // because orderId or jobTitle was missing.
            if (extraBundle != null && extraBundle.containsKey("primaryOwnerId")) {
                primaryOwnerId = extraBundle.getInt("primaryOwnerId");
            }
        }

        // The autoNavigated field declared below is initialised at construction, before onCreate,
        // so its false default is already in place when this overwrites it.
        if (getIntent().hasExtra("autoNavigated")) {
            autoNavigated = getIntent().getBooleanExtra("autoNavigated", false);
        }

        //Start by getting the info about the signup forms
        presenter.getRegInfo();
    }

    private boolean autoNavigated = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST:
                // A grant of the first permission starts image handling through the presenter. An
                // empty result, which comes from a cancelled request, falls through to the denial
                // branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.startImageHandling();
                } else {
                    // shouldShowRequestPermissionRationale exists on Activity only from API 23.
                    // When it returns false after a denial, the system will not ask again, so the
                    // presenter is asked to open app settings instead; otherwise nothing happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            presenter.showAppSettings();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public void showProfessionalFragment() {
        // Adding a fragment instance that is already added throws IllegalStateException, so a
        // repeat call returns early.
        if (registerProfessionalFragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                addToBackStack("prof_fragment_transaction").
                add(R.id.load_content, registerProfessionalFragment).commit();
    }

    /**
     * Puts the payment step on top with its own back-stack entry, then copies the professional
     * fields into the manager. If that copy fails, the queued pop runs after this commit and
     * removes the payment step again.
     */
    public void showPaymentFragment() {
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                addToBackStack("payment_fragment_transaction").
                add(R.id.load_content, registerPaymentFragment).commit();
        addDynamicFieldsToManager();
    }

    @Override
    public void showTermsAndConditionsFragment() {
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                addToBackStack("terms_and_cond_fragment_transaction").
                add(R.id.load_content, termsAndConditionsFragment).commit();
        // Takes a LanguageManager key; onBackPressed restores "registration_title".
        setToolbarTitle("terms_conditions");
    }

    @Override
    public void addDynamicFieldsToManager() {
        try {
            DynamicFieldManager dynamicFieldManager = registerProfessionalFragment.getDynamicFragment().getDynamicFieldManager();
            registrationManager.createAndAddResolvedDynamicFields(dynamicFieldManager.getDynamicFields());
        } catch (Exception e) {
            getSupportFragmentManager().popBackStack();

        }
    }

    private List<JsonObject> resolveDynamicFields(List<DynamicField> dynamicFields, List<JsonObject> values) {
        for (DynamicField df : dynamicFields) {
            if (df.isFilled()) {
                values.add(df.getResolvedValue());
                if (df.hasChildAttribs()) {
                    resolveDynamicFields(df.getChildAttribs(), values);
                }
            }
        }

        return values;
    }

    @Override
    public void onBackPressed() {
        // Both the system back and the toolbar arrow come here. With a back-stack entry present,
        // the fields of the fragment being left are saved first, then the title is reset and one
        // entry is popped. With none, the default back finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            addDynamicFieldsToManager();
            setToolbarTitle("registration_title");
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void hideLoadingBar() {
        super.hideLoadingBar();
        // Shows the content in place of the loading view that onCreate started.
        loadingViewManager.showContent();
    }

    @Override
    public void showLoadingBar() {
        super.showLoadingBar();
        loadingViewManager.startLoading();
    }

    @Override
    public void loadLinkedInInfo(String firstName, String lastName, String email, String pictureUrl) {
    }

    @Override
    public void useRegInfo(List<RegistrationInfo> info) {
        // Called with the sign-up form info requested by getRegInfo in onCreate; the manager keeps
        // it for building the steps and the final form.
        registrationManager.setRegistrationInfo(info);
    }

    @Override
    public void showPersonalFragment(boolean init) {
        // The initial personal screen replaces the content without a back-stack entry, so back
        // from it finishes the activity. commitAllowingStateLoss keeps a callback that arrives
        // after the state is saved from throwing. Later calls add the fragment on top with an
        // entry of its own.
        if (init)
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.load_content, registerPersonalFragment).commitAllowingStateLoss();
        else
            getSupportFragmentManager().beginTransaction().
                    addToBackStack("personal_fragment_transaction").
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    add(R.id.load_content, registerPersonalFragment).commit();
    }

    @Override
    public boolean isAccountSelected(int id) {
        // The presenter passes a checked view id, and this answers true only for the
        // savings-account option; the two contact checks below work the same way.
        return id == R.id.register_savings_account;
    }

    @Override
    public boolean isEmailSelected(int id) {
        return id == R.id.register_email_contact;
    }

    @Override
    public boolean isTextSelected(int id) {
        return id == R.id.register_text_contact;
    }

    @Override
    public boolean isGenderSelected(int id) {
        return true;
    }

    @Override
    public void showApplyQuestions() {
        // Replaces the content without a back-stack entry.
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.load_content, applyQuestionsFragment).commitAllowingStateLoss();
    }

    @Override
    public void navigateToAppSettings() {
        // Opens the system details page for this app's package.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(i, REQUEST_PERMISSION_SETTING);
    }

    @Override
    public void startImageHandling() {
        // The personal fragment owns the image picking flow.
        registerPersonalFragment.startImageHandlingActivity();
    }

    @Override
    public void onNextButton() {
        // Fields are saved before the presenter decides the next step, so it sees the values just
        // entered.
        addDynamicFieldsToManager();
        presenter.handleNextButton();
    }

    @Override
    public void sendRegistration() {
        sendRegistrationForm();
    }

    public void sendRegistrationForm() {
        // Builds the form from everything the manager has collected, then hands it to the
        // presenter to post.
        RegistrationForm post = registrationManager.createRegistrationForm();
        presenter.registerNewUser(post);
    }

    @Override
    public void setNextButton(boolean show, String text) {
        registerProfessionalFragment.setNextButton(show, text);
    }

    @Override
    public void signInUser(RegistrationForm post) {
        // Returns the username and password to the caller. The orderId is added only when nonzero,
        // so its absence tells the caller there was no job, and finish ends the sign-up.
        Intent intent = new Intent();
        intent.putExtra("username", post.getUsername());
        intent.putExtra("password", post.getPassword());
        if (orderID != 0)
            intent.putExtra("orderId", orderID);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, including the return from app
        // settings.
        if (registerProfessionalFragment != null) {
            registerProfessionalFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    void setToolbarTitle(String title) {
        toolbar.setTitle(LanguageManager.getInstance().getString(title));
    }

    @Override
    public void resolveUriAttribute(Uri uri, String hashkey, int attributeID) {
        android.util.Log.d("#6812", "resolveUriAttribute");
        // Records a picked file by URI, hash key and attribute id in the manager; resumeUploaded
        // records one by string and hash key, and removeFile clears an attribute's resolved image.
        registrationManager.resolveFileUpload(uri, hashkey, attributeID);
    }

    @Override
    public void resumeUploaded(String s, String hashkey) {
        android.util.Log.d("6812", "resumeUploaded");
        registrationManager.resolveFileUpload(s, hashkey);
    }

    @Override
    public void removeFile(int attributeId) {
        android.util.Log.d("6812", "removeFile");
        registrationManager.clearImageResolvedAttribute(attributeId);
    }
}
