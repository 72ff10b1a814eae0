/*
 * Runs the login screen as the view side of a presenter pair. It builds a localized form and
 * forwards each button, checkbox and link action to LoginPresenter. The presenter answers through
 * the ILoginScreen methods below to fill fields, enable inputs, show dialogs and the loading
 * indicator, or open the requester or provider main screen. The presenter is created in onCreate
 * before any listener can fire, and it is detached in onDestroy. Eight taps on the logo within
 * three seconds of the first offer to switch between test and production servers, then restart the
 * app.
 */
package com.velvotia.kellynow.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.serveturelibrary.common.login.ILoginScreen;
import com.velvotia.serveturelibrary.common.login.LoginPresenter;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.response.ConfigInfo;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ILoginScreen so that LoginPresenter, created with this instance, can call back into
 * the screen.
 */
public class LoginActivity extends BaseActivity implements ILoginScreen{
    private LoginPresenter presenter;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button btnSignIn;
    private CheckBox rememberMe;
    private ImageButton btnFingerprint;
    private TextView tvTestMode;
    private TextView forgotUsername;
    private TextView forgotPassword;
    private View testModeContainer;
    private AppCompatButton registerButton;
    private TextView promoText;
    /**
     * Analytics event names are this prefix plus an action suffix, e.g. "login_" + "submit_press"
     * gives "login_submit_press".
     */
    private String mLoginBaseEvent = "login_";
    private final String TAG = "LoginActivity";
    /**
     * Created once in onCreate and shared by showLoadingBar, hideLoadingBar and the
     * post-registration login in onActivityResult.
     */
    private AlertDialog loadingDialog;
    /**
     * Holds the most recent forgot-username dialog so forgotUsernameSuccess can close it; it stays
     * null until showForgotUserDialog has run.
     */
    private AlertDialog dialog;
    private ImageView logoImageView;
    /**
     * Logo taps counted in the current three-second window; a delayed task resets it to 0.
     */
    private int imageViewClickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // getSupportActionBar returns null when the theme has no action bar, so the null check
        // guards the hide call.
        if(getSupportActionBar()!=null) getSupportActionBar().hide();

        loadingDialog = ViewUtil.createLoadingDialog(this);
        tvTestMode = findViewById(R.id.textView78);
        usernameEditText = findViewById(R.id.login_username);
        passwordEditText = findViewById(R.id.login_password);
        btnSignIn = findViewById(R.id.submitButton);
        btnFingerprint = findViewById(R.id.btn_fingerprint);
        registerButton = findViewById(R.id.login_register_as_interp);
        promoText = findViewById(R.id.textView13);
        logoImageView = findViewById(R.id.iv_logo);

        // The presenter must exist before the listeners below and initializeRememberMeCheckBox,
        // because all of them call into it.
        presenter = new LoginPresenter(this);

        usernameEditText.setHint(LanguageManager.getInstance().getString("placeholder_username"));
        // A configured key may rename the username field; when it is null the hint falls back to
        // the bundled resource string, and either branch replaces the hint set just above.
        String USERNAME_STRING = ConfigInfo.getUserNameTitle("login_username_title");
        if(USERNAME_STRING != null){
            usernameEditText.setHint(LanguageManager.getInstance().getString(USERNAME_STRING));
        }else {
            usernameEditText.setHint(LanguageManager.getInstance().getString(R.string.placeholder_username));
        }
        passwordEditText.setHint(LanguageManager.getInstance().getString("placeholder_password"));
        tvTestMode.setText(LanguageManager.getInstance().getString("test_mode_label"));

        registerButton.setText(LanguageManager.getInstance().getString("login_register_button_title"));

        promoText.setText(LanguageManager.getInstance().getString("rphgo_login_bottom_promo_text_title"));

        forgotUsername = findViewById(R.id.forgotUsername);
        forgotUsername.setText(LanguageManager.getInstance().getString("forgot_username_button"));
        forgotUsername.setOnClickListener(v -> {
            showForgotUserDialog();
        });

        forgotPassword = findViewById(R.id.textview_forgot_password);
        forgotPassword.setText(LanguageManager.getInstance().getString("forgot_password_button"));
        forgotPassword.setOnClickListener(v -> {
            // When the initial data carries a reset_pw_url entry, its content opens in an in-app
            // web view; otherwise the presenter handles the forgot-password flow.
            if ((Config.getInstance().getDefaultInitialDataResponse().getGeneralName("reset_pw_url") != null)) {
                String resetLink = Config.getInstance().getDefaultInitialDataResponse().getGeneralName("reset_pw_url").getData_content();
                showFlyoverWebView(resetLink, "Reset password", false, false);
            } else
                presenter.showForgotPasswordDialog();
        });

        btnSignIn.setOnClickListener(v -> {
            // Both values are trimmed, so stray spaces typed around the username or password never
            // reach the presenter.
            presenter.submitLogin(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
            FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "submit_press", null);
        });

        btnFingerprint.setOnClickListener(v -> {
            presenter.fingerPrintButtonClicked();
            FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "submit_press", null);
        });

        registerButton.setOnClickListener(v -> {
            presenter.showSelectMarketPlaceActivity();
            FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "registration_press", null);
        });
        rememberMe = findViewById(R.id.checkbox_remember_me);
        // Checked before the listener is attached, so this default does not trigger
        // rememberMeCheckChange.
        rememberMe.setChecked(true);
        rememberMe.setOnCheckedChangeListener((v, isChecked) -> presenter.rememberMeCheckChange(isChecked));
        // Android uses the first state set that matches, so an unchecked box gets light gray and a
        // checked one gets the primary color.
        CompoundButtonCompat.setButtonTintList(rememberMe, new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        ContextCompat.getColor(this,R.color.light_gray),
                        ContextCompat.getColor(this,R.color.primary)
                }
        ));


        // Runs after the listener is installed, so if the presenter's stored choice changes the
        // box through setRememberMeCheckBox, rememberMeCheckChange fires as well.
        presenter.initializeRememberMeCheckBox();
        testModeContainer = findViewById(R.id.test_mode_container);
        Button button = findViewById(R.id.test_mode_button);
        button.setText(LanguageManager.getInstance().getString("switch_back_button_2"));
        button.setOnClickListener(v -> {
            presenter.testModeButtonClicked();
            FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "test_switch_press", null);
        });
        // The switch-back container appears only while the persisted test-mode flag is set.
        if (UserAuth.isTestMode(this)) {
            testModeContainer.setVisibility(View.VISIBLE);
        } else {
            testModeContainer.setVisibility(View.GONE);
        }
        logoImageView.setOnClickListener(v -> {
            imageViewClickCount++;
            Log.d(TAG,"imageViewClickCount: "+imageViewClickCount);
            // The first tap of a window schedules a reset to 0 after 3000 ms. Taps 1 through 8
            // inside that time reach the dialog below. If the window expires first, the count
            // restarts at 0 and the next tap opens a new window.
            if (imageViewClickCount == 1) {
                //start timer upon first click
                new Handler().postDelayed(
                        () -> imageViewClickCount = 0,3000);
            }
            // The check is for exactly 8, so a ninth or later tap in the same window does not open
            // a second dialog.
            if (imageViewClickCount == 8) {
                //offer to toggle test mode after 8 taps within the time window
                final boolean isTestMode = UserAuth.isTestMode(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The title names the target mode, the opposite of the current one: in test mode
                // it offers production, otherwise development.
                builder.setTitle(this.getString(R.string.test_mode_message, this.getString(isTestMode ? R.string.test_mode_prod : R.string.test_mode_dev)));
                builder.setPositiveButton(this.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The live Server setting and the persisted flag are both flipped before
                        // the restart, so they agree.
                        Server.setTestMode(!isTestMode);
                        UserAuth.setTestMode(LoginActivity.this, !isTestMode);
                        restartApp();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter's fingerprint dialog follows the activity lifecycle, paused here and
        // resumed in onResume.
        presenter.fingerprintDialogOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.fingerprintDialogOnResume();
        // Runs on every resume, not only the first.
        presenter.setFirstRunToFalse();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.detachScreen();
        super.onDestroy();
    }


    /**
     * Left empty: this screen asks for no permissions.
     */
    @Override
    public void startRequestingPermissionsIfNeeded(){
    }

    /**
     * Delegates to BaseActivity.triggerRebirth with this activity and a null second argument.
     */
    @Override
    public void restartApp(){
        //restart the app
        triggerRebirth(this, null);
    }

    /**
     * Builds and shows the forgot-username dialog. Send passes the typed email or phone and one
     * marketplace ID to the presenter, and the presenter answers through forgotUsernameSuccess.
     * The marketplace comes from configuration, or from a spinner when several marketplaces exist.
     */
    private void showForgotUserDialog(){
        List<Marketplace> marketplaces = Config.getInstance().getDefaultInitialDataResponse().getMarketplaces();

        View view = getLayoutInflater().inflate(R.layout.forgot_username_dialog, null);
        EditText editText = view.findViewById(R.id.etEmailOrPhone);
        editText.setHint(LanguageManager.getInstance().getString("forgot_username_placeholder"));
        Button send = view.findViewById(R.id.sendEmail);
        Spinner spinnerMP = view.findViewById(R.id.spinnerMultimarketplace);
        // Holds at most one marketplace: the configured selection (else the default one), or the
        // spinner pick in multi-marketplace mode.
        List<Marketplace> selectedMarketplace = new ArrayList<>();

        if(Config.getInstance().getSelectedMarketplace()!=null) {
            selectedMarketplace.add(Config.getInstance().getSelectedMarketplace());
        } else if (Config.getInstance().getDefaultMarketplace() != null) {
            selectedMarketplace.add(Config.getInstance().getDefaultMarketplace());
        }

        send.setBackgroundColor(ColorUtil.getPrimaryColor());
        dialog = new AlertDialog.Builder(this)
                .setTitle(LanguageManager.getInstance().getString("forgot_username_hint"))
                .setView(view)
                .create();
        send.setOnClickListener(v -> {
            // If no marketplace is configured and none has been picked, pressing Send does
            // nothing.
            if (selectedMarketplace.isEmpty()) return;
            presenter.forgotUsername(editText.getText().toString(), selectedMarketplace.get(0).getID());
        });
        spinnerMP.setVisibility(View.GONE);
        // With several marketplaces, Send stays disabled until the spinner reports a selection,
        // which then replaces any configured marketplace.
        if(Config.getInstance().isMultiMarketplace()){
            spinnerMP.setVisibility(View.VISIBLE);
            send.setEnabled(false);
            spinnerMP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    send.setEnabled(true);
                    selectedMarketplace.clear();
                    // The position indexes the marketplaces list directly, which works because the
                    // labels below are built from that list in the same order.
                    selectedMarketplace.add(marketplaces.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            List<String> marketplaceLabels = new ArrayList<>();
            // One label per marketplace, in list order, so spinner position n names
            // marketplaces.get(n).
            for (Marketplace aMP: marketplaces) {
                marketplaceLabels.add(aMP.getName());
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, marketplaceLabels);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMP.setAdapter(arrayAdapter);
        }
        dialog.show();
    }
/*
Forgot Username dialog success response
 */
    @Override
    public void forgotUsernameSuccess(){
        // The confirmation is shown before the input dialog is dismissed. The dialog field is set
        // by showForgotUserDialog, which must have run first.
        showAlertDialog(LanguageManager.getInstance().getString("forgot_username_success"));
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REGISTER_REQUEST_CODE matches the request code used in startRegistration, so a finished registration
        // that returns both username and password logs in directly.
        if ((requestCode == RegisterActivity.REGISTER_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            if ((data != null) && (data.hasExtra("username")) && (data.hasExtra("password"))) {
                // The loading indicator is shown before the login request starts, and
                // hideLoadingBar clears it when the presenter reports back.
                loadingDialog.show();
                presenter.submitLogin(data.getStringExtra("username"), data.getStringExtra("password"));
            }
        }
        
    }

    @Override
    public void startRequesterMainActivity(String userName, List<StratusLocation> locations) {
        Intent intent = new Intent(this, MainActivity.class);
        // The extra API needs an ArrayList, so the locations are copied into one whatever list
        // type the presenter passed.
        intent.putParcelableArrayListExtra("user_locations", new ArrayList<>(locations));
        this.startActivity(intent);
    }

    @Override
    public void startProviderMainActivity(int status, boolean isStaffWorker, UserResponse userResponse) {
        // The provider screen receives the status, the staff flag, the first-login flag and the
        // profile info under these extra keys.
        Intent intent = new Intent(this, ProviderMainActivity.class);
        intent.putExtra("user_status",status);
        intent.putExtra("is_staff_worker",isStaffWorker);
        intent.putExtra("is_first_login",userResponse.isFirstLogin());
        intent.putExtra("user_response",userResponse.profileInfo);
        this.startActivity(intent);
    }

    @Override
    public void startRegistration() {
        Intent intent;
        // Multi-marketplace setups pick a marketplace before registering. Both paths use REGISTER_REQUEST_CODE, so
        // their result is handled in onActivityResult.
        if (Config.getInstance().isMultiMarketplace())
            intent = new Intent(this, SelectMarketplaceActivity.class);
        else
            intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, RegisterActivity.REGISTER_REQUEST_CODE);
    }

    @Override
    public void setInputsEnabled(boolean enabled){
        // The four login controls are always enabled or disabled together, so no sign-in path
        // stays open while the others are locked.
        btnFingerprint.setEnabled(enabled);
        btnSignIn.setEnabled(enabled);
        usernameEditText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getToken() {
        // Returns the Firebase instance ID token, which can be null while the token has not yet
        // been generated.
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void createForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Forgot Password");

        View withEditText = LayoutInflater.from(this).inflate(R.layout.forgot_password_dialog, null);
        EditText editText = withEditText.findViewById(R.id.forgot_password_et);
        builder.setView(withEditText);

        // The email is trimmed before it goes to the presenter, and AlertDialog closes the dialog
        // when this button is pressed.
        builder.setPositiveButton("Send Link", (dialog, which) -> {
            FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "forgot_pw_press", null);
            String email = editText.getText().toString().trim();
            presenter.submitForgotPassword(email);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();

    }
    /**
     * These keep the last values the presenter pushed through setUsername and setPassword, next to
     * what is shown in the fields.
     */
    private String savedPassword = null;
    private String savedUsername = null;

    @Override
    public void setUsername(String username) {
        usernameEditText.setText(username);
        this.savedUsername = username;
    }
    @Override
    public void setPassword(String password) {
        passwordEditText.setText(password);
        this.savedPassword = password;
    }
    @Override
    public void setRememberMeCheckBox(boolean isChecked) {
        // This also triggers the remember-me listener, and so the presenter, when the state
        // changes.
        rememberMe.setChecked(isChecked);
    }

    @Override
    public void showFingerPrintButton() {
        btnFingerprint.setVisibility(View.VISIBLE);
        // The password field is emptied when the fingerprint button appears.
        passwordEditText.setText("");
    }

    @Override
    public void hideLoadingBar() {
        // Dismisses the loading dialog created in onCreate.
        loadingDialog.dismiss();
    }

    @Override
    public void showLoadingBar() {
        loadingDialog.show();
    }

}
