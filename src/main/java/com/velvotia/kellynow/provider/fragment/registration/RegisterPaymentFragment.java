/*
 * Runs the payment step of provider registration, which collects an account type, an account
 * number and a routing number. A RegisterPaymentPresenter, created in onCreateView with this
 * fragment as its screen, receives radio-group changes and the register click, and calls back
 * through the IRegisterPaymentScreen methods. validateData copies the entered values into the
 * RegistrationManager taken from the host RegisterActivity in onActivityCreated, so it depends on
 * that call having run. On a successful registration, the final dialog hands the username and
 * password back to the caller as the activity result and then finishes the activity.
 */
package com.velvotia.kellynow.provider.fragment.registration;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.serveturelibrary.common.registration.IRegisterPaymentScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPaymentPresenter;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.provider.view.RegistrationErrorView;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterPaymentFragment extends RegisterValidationFragment implements IRegisterPaymentScreen {

    /**
     * Host activity. It is set in onActivityCreated and also filled in lazily by the register
     * click handler.
     */
    private RegisterActivity activity;
    /**
     * Loading dialog built in onCreateView. The show and hide callbacks share this one instance.
     */
    private AlertDialog alertDialog;

    private RegistrationManager registrationManager;
    private RegisterPaymentPresenter presenter;

    private RadioGroup accountRadioGroup;
    private EditText accountNumber;
    private EditText routingNumber;

    private RegistrationErrorView errorView;

    private Button registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.provider_register_payment, null);

        // Created before the listeners below so that both of them can call it.
        presenter = new RegisterPaymentPresenter(this);

        accountRadioGroup = v.findViewById(R.id.register_account_type);
        accountRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is not forwarded; the presenter only learns that the selection
                // changed.
                presenter.accountRadioGroupCheckChanged();
            }
        });

        alertDialog = ViewUtil.createLoadingDialog(getContext());
        accountNumber = v.findViewById(R.id.register_account_number);
        routingNumber = v.findViewById(R.id.register_routing_number);

        errorView = v.findViewById(R.id.registration_error_view);

        registerButton = v.findViewById(R.id.register_create_account);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the activity reference if it is still null, so a click never dereferences
                // an unset field.
                if (activity == null) activity = (RegisterActivity) getActivity();

                // The form is built at click time, so it holds whatever the manager contains at
                // that moment.
                presenter.submitRegistration(activity.getRegistrationManager().createRegistrationForm());
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (RegisterActivity) getActivity();
        registrationManager = activity.getRegistrationManager();
    }

    // Interface methods

    @Override
    public Application getApplication(){
        // Needs the fragment to be attached, because getActivity returns null once it is detached.
        return getActivity().getApplication();
    }

    @Override
    public void startLoginActivity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showFlyoverWebView(String title, String url, boolean canRefreshJobs, boolean canCloseFlyover) {

    }

    @Override
    public void hideLoadingBar() {
        // Returns early when the fragment is detached or its activity is finishing, so the dialog
        // is not touched while its window is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void showLoadingBar() {
        alertDialog.show();
    }

    @Override
    public void showLoadingBar(String message) {
        // The message is not displayed; both overloads show the same loading dialog.
        alertDialog.show();
    }

    @Override
    public void showAlertDialog(String message) {

    }

    @Override
    public void showAlertDialog(String title, String message, String positiveButton, String negativeButton, Runnable action, Runnable cancel) {

    }

    @Override
    public boolean validateData() {
        List<Integer> idErrors = new ArrayList<>();

        int checkedRadioButtonId = accountRadioGroup.getCheckedRadioButtonId();
        // Only the checking and savings buttons store a value, as 1 or 0 depending on
        // activity.isAccountSelected. With nothing checked the id is -1 and dd_acct_type is left
        // as it was.
        if (checkedRadioButtonId == R.id.register_checking_account || checkedRadioButtonId == R.id.register_savings_account) {
            registrationManager.resolveRadioButton(activity.isAccountSelected(checkedRadioButtonId) ? 1 : 0, "dd_acct_type");
        }

        // Trimmed first, so a whitespace-only entry counts as empty and stores nothing.
        String accountString = accountNumber.getText().toString().trim();
        if (!accountString.isEmpty()) {
            registrationManager.resolveTextItem(accountString, "dd_acct_number");
        }

        String routingString = routingNumber.getText().toString().trim();
        if (!routingString.isEmpty()) {
            registrationManager.resolveTextItem(routingString, "dd_route_number");
        }

        boolean allFieldsFilled = idErrors.size() == 0;
        if (!allFieldsFilled) {
            setErrorStates(idErrors);
        }

        return idErrors.size() == 0;
    }

    @Override
    public void showRegistrationProcessEndingDialog(final boolean success, final String username, final String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (success) {
            builder.setTitle("Success");
            // The success text is formatted with the name of the currently selected marketplace
            // from Config.
            builder.setMessage(getString(R.string.registration_success_message, Config.getInstance().getSelectedMarketplace().getName()));
        } else {
            builder.setTitle("Error");
            builder.setMessage(getString(R.string.registration_failed_message));
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Runs on any dismissal, not only on OK. After a failure nothing else happens, so the user
        // stays on this screen.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (success) {
                    Intent i = new Intent();
                    i.putExtra("username", username);
                    i.putExtra("password", password);
                    // The result must be set before close() finishes the activity, or the caller
                    // would not receive RESULT_OK and the credential extras.
                    getActivity().setResult(Activity.RESULT_OK, i);
                    close();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public List<Request> getMyRequests() {
        return null;
    }

    @Override
    public void startJobDetailsActivity(Request request) {

    }

    @Override
    public void setErrorViewVisible(boolean visible) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    // Util

    @Override
    public void changeAccountTypeColor() {
        // Requires the view to exist. It resets the account-type label to textColor, which is
        // inherited from RegisterValidationFragment.
        TextView accountTypeText = (TextView)getView().findViewById(R.id.register_account_type_text);
        accountTypeText.setTextColor(textColor);
    }
}
