/*
 * Robolectric tests of the login, registration and smart link screens, each run against
 * LocalBackend. setUp starts the backend, runs SplashActivity until it hands over to
 * LoginSelectActivity, and then installs MainThreadCallbacks. The helpers next and dialog poll:
 * each one idles the main looper, checks, then sleeps 10 ms, up to 1000 times, before failing. The
 * tests click through real screens and then check the started intents, dialogs and UserAuth state.
 */
package com.velvotia.kellynow.login;

import com.velvotia.serveturelibrary.server.MainThreadCallbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velvotia.kellynow.R;
import com.velvotia.kellynow.activity.LoginActivity;
import com.velvotia.kellynow.activity.LoginSelectActivity;
import com.velvotia.kellynow.activity.SelectMarketplaceActivity;
import com.velvotia.kellynow.activity.SplashActivity;
import com.velvotia.kellynow.activity.UserValidationActivity;
import com.velvotia.kellynow.provider.activity.ProviderMainActivity;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.kellynow.provider.fragment.registration.RegisterPersonalFragment;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.Worker;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.stubserver.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


/** Logging in and registering through the login and registration screens, as the app joins them, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void setUp() throws Exception {
        LocalBackend.ensureStarted();
        // The start loads the texts and the marketplaces' settings the screens read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // setUp fails if the splash screen goes anywhere else, so each test starts after a
        // completed splash start.
        assertEquals(LoginSelectActivity.class.getName(), next(splash).getComponent().getClassName());
        MainThreadCallbacks.install();
    }

    /** Waits (running the main looper) for the next screen the activity starts. */
    private static Intent next(Activity activity) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, so the wait gives up after roughly ten
        // seconds plus looper time.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs posted callbacks, which may be what starts the screen.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Returns the first start found and removes it from the shadow's queue, so the next
            // call waits for a later start.
            if (started != null) return started;
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started by " + activity);
    }

    /** Waits for a shown dialog; with withMessage, for one with a message (not a loading dialog). */
    private static Dialog dialog(boolean withMessage) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            // Only the latest dialog is checked; an older one still showing underneath is ignored.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // With withMessage false, any showing dialog is accepted. With it true, this waits
                // until android.R.id.message has text, which skips, for example, a progress dialog
                // with no message.
                if (!withMessage || (message != null && message.length() > 0)) return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }


    @Test
    public void theHubOpensLogInAndRegistrationAndLogsARegisteredWorkerIn() throws Exception {
        LoginSelectActivity hub = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();

        hub.findViewById(R.id.btn_login).performClick();
        // next() consumed this start, so the following click's intent is read fresh.
        assertEquals(LoginActivity.class.getName(), next(hub).getComponent().getClassName());

        hub.findViewById(R.id.btn_apply).performClick();
        Intent registration = next(hub);
        assertEquals(SelectMarketplaceActivity.class.getName(), registration.getComponent().getClassName());

        // Delivers an OK result from the registration screen with credentials and order id 4711.
        // The hub then logs in and opens home with that same orderId.
        shadowOf(hub).receiveResult(registration, Activity.RESULT_OK,
                new Intent().putExtra("username", "worker@example.com").putExtra("password", "worker-pass").putExtra("orderId", 4711L));
        Intent home = next(hub);
        assertEquals(ProviderMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4711L, home.getLongExtra("orderId", 0));
        // The log-in is already recorded in UserAuth by the time home starts.
        assertTrue(UserAuth.isLoggedIn(hub));
        // The log-in hands the device's push token to the backend.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token arrives later, so this idles up to 1000 times until the stored push token
        // matches the device's.
        for (int i = 0; i < 1000 && !token.equals(UserAuth.getLastPushToken(hub)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails if the token never arrived within those rounds.
        assertEquals(token, UserAuth.getLastPushToken(hub));
    }

    @Test
    public void afterASignOutTheHubsSearchFieldSearchesThePartnerStoredAtTheSignIn() throws Exception {
        // The dynamic job search's partner as ProviderMainPresenter.checkForDynamicJS stores it; signing out keeps it.
        Map<String, Object> partner = Config.getInstance().getDefaultInitialDataResponse().getPartnerInfoForMobilePartnerID(30);
        DataManager.putStringValueWithKey("dyanmic_js_base_url", (String) partner.get("base_url"));
        DataManager.putStringValueWithKey("dynamic_js_auth", (String) partner.get("authorization"));
        // Granted before the hub is built, so its location checks find the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginSelectActivity hub = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        AutoCompleteTextView field = hub.findViewById(R.id.et_search);
        field.requestFocus();
        ShadowLooper.idleMainLooper(); // the search opens
        field.setText("nurse");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        RecyclerView list = hub.findViewById(R.id.list_search);
        // Waits for two results and at least one laid-out row before reading the first row's
        // title.
        Worker.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0); // the night and the school nurse
        assertEquals("Night nurse", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aWorkerLogsInOnTheLogInScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(" worker@example.com ");
        ((EditText) login.findViewById(R.id.login_password)).setText("worker-pass");

        // The padded username still leads to home, so surrounding spaces do not stop the log-in.
        login.findViewById(R.id.submitButton).performClick();

        Intent home = next(login);
        assertEquals(ProviderMainActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check.
        assertEquals(1, home.getIntExtra("user_status", -1));
    }

    @Test
    public void aForgottenPasswordIsAskedForFromTheLogInScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.textview_forgot_password).performClick();
        // dialog(false) takes the first showing dialog, the input dialog, before any message
        // exists.
        AlertDialog ask = (AlertDialog) dialog(false);
        ((EditText) ask.findViewById(R.id.forgot_password_et)).setText("nobody@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // dialog(true) waits past any loading dialog for the answer's message.
        TextView message = dialog(true).findViewById(android.R.id.message);
        assertEquals("No account was found for nobody@example.com", message.getText().toString());
    }

    @Test
    public void eightTapsOnTheLogoOfferTheTestServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View logo = login.findViewById(R.id.iv_logo);
        // Seven taps leave getLatestDialog null, meaning no dialog has been shown in this test.
        for (int i = 0; i < 7; i++) logo.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The eighth tap opens the prompt, whose title is read from the AlertDialog's alertTitle
        // view.
        logo.performClick();

        TextView title = dialog(false).findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Switch to the test server?", title.getText().toString());
    }

    @Test
    public void choosingAMarketplaceOpensRegistrationAndHandsItsResultBack() throws Exception {
        SelectMarketplaceActivity select = Robolectric.buildActivity(SelectMarketplaceActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.marketplace_recycler);
        // measure(0, 0) passes UNSPECIFIED specs; the layout then creates row views, so position 1
        // has a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Position 1 is the second marketplace, and the config then holds it as selected, with ID
        // 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent registration = next(select);
        assertEquals(RegisterActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals(2, Config.getInstance().getSelectedMarketplace().getID());
        Intent credentials = new Intent().putExtra("username", "u").putExtra("password", "p");
        // An OK result from registration makes the marketplace screen finish and pass the
        // credentials on as its own result.
        shadowOf(select).receiveResult(registration, Activity.RESULT_OK, credentials);
        assertTrue(select.isFinishing());
        assertEquals("u", shadowOf(select).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void aNewWorkerRegistersStepByStep() throws Exception {
        // Selects the first marketplace of the default data before the registration screen is
        // built.
        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultInitialDataResponse().market_place_list.get(0));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The form sits in a fragment, so this waits up to 1000 rounds until register_username
        // exists.
        for (int i = 0; i < 1000 && register.findViewById(R.id.register_username) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ((EditText) register.findViewById(R.id.register_username)).setText("nell@example.com");
        ((EditText) register.findViewById(R.id.register_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.register_first_name)).setText("Nell");
        ((EditText) register.findViewById(R.id.register_last_name)).setText("Newman");
        ((EditText) register.findViewById(R.id.register_phone)).setText("5550100200");
        ((EditText) register.findViewById(R.id.register_email)).setText("nell@example.com");
        register.findViewById(R.id.register_email_contact).performClick();
        Address address = new Address(Locale.US);
        address.setThoroughfare("Main St");
        address.setLocality("Springfield");
        address.setAdminArea("IL");
        address.setPostalCode("62701");
        // The device's geocoder turns the picked place into this address.
        Field geocoder = RegisterPersonalFragment.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        // Fragment 0 is taken to be the RegisterPersonalFragment that holds the geocoder.
        shadowOf((Geocoder) geocoder.get(register.getSupportFragmentManager().getFragments().get(0))).setFromLocation(Collections.singletonList(address));
        // The address field opens the place search; its pick comes back as that screen's result.
        android.view.ViewGroup addressBar = (android.view.ViewGroup) register.findViewById(R.id.places_autocomplete_clear_button).getParent();
        addressBar.getChildAt(0).performClick();
        Place place = Place.builder().setName("Home").setAddress("1 Main St, Springfield, IL 62701")
                .setLatLng(new LatLng(39.78, -89.65)).build();
        // next(register) reads the place search start, and receiveResult returns the picked Place
        // under selected_place.
        shadowOf(register).receiveResult(next(register), Activity.RESULT_OK, new Intent().putExtra("selected_place", place));
        register.findViewById(R.id.register_next_step).performClick();
        // Idles so the next step's views exist before its button is clicked.
        ShadowLooper.idleMainLooper();
        register.findViewById(R.id.register_dynamic_next_step).performClick();

        // The success message confirms registration; after dismissing it, the screen holds an OK
        // result with the username.
        TextView success = dialog(true).findViewById(android.R.id.message);
        assertEquals("Thank you for registering with Local Staffing.", success.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("nell@example.com", shadowOf(register).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void aSmartLinkLogsTheWorkerInAtTheStart() throws Exception {
        // A view link with a user_id query parameter; the splash screen logs that user in and
        // opens home.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?user_id=200"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

        Intent home = next(splash);
        assertEquals(ProviderMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(UserAuth.isLoggedIn(splash));
        // The logged-in user's id matches the link's user_id, 200.
        assertEquals("200", UserAuth.getUserResponse(splash).getUserId());
    }

    @Test
    public void aSmartLinkUserConfirmsWhoTheyAreAndGoesOn() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("user_id", 200);
        // The auto-login answer for the same user is fetched directly from Server and handed to
        // the validation screen as userResponse.
        UserResponse linked = Server.getInstance().rxAutoLogin(body).blockingFirst().body();
        Intent link = new Intent().putExtra("userId", 200).putExtra("requestId", 0).putExtra("userResponse", linked);
        UserValidationActivity validation = Robolectric.buildActivity(UserValidationActivity.class, link).setup().get();
        // Waits until the description has loaded before filling in the email.
        for (int i = 0; i < 1000 && ((TextView) validation.findViewById(R.id.tv_desciption)).length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        ((EditText) validation.findViewById(R.id.et_email)).setText("worker@example.com");
        // Confirming with the email leads to home.
        validation.findViewById(R.id.btn_apply).performClick();

        assertEquals(ProviderMainActivity.class.getName(), next(validation).getComponent().getClassName());
    }
}
