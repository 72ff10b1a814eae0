/*
 * Keeps the signed-in user's session in the app's default SharedPreferences: token, user type,
 * login and availability status, marketplace id, staff flag and remember-me credentials. Some
 * profile fields and the cleanup state live in DataManager instead. login writes the individual
 * keys, while saveUserResponse and getUserResponse store the whole UserResponse as Gson JSON under
 * "userResponse". The override methods load that JSON, change one field and save it again. signOut
 * removes the session keys, notifies SessionManager and resets DataManager values. Some writers
 * use commit, which is synchronous, and others use apply, which writes asynchronously.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.model.LinkedUserHandler;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.SessionManager;

public class UserAuth {
    /**
     * This key is public, unlike the other preference keys, so code outside this class can refer
     * to it.
     */
    public static final String LOGIN_STATUS = "login_status";
    private static final String AVAILABLE = "available";
    private static final String VALIDATION = "validation";
    private static final String TOKEN = "token";
    private static final String TEST_MODE = "test_mode";
    private static final String USER_TYPE = "user_type";
    private static final String USER_MARKETPLACE_ID = "user_marketplace_ID";
    private static final String PUSH_TOKEN = "push_token";

    private static final String REMEMBER_ME = "remember_me";
    private static final String USER_STAFF = "user_staff";
    private static final String USERNAME_TO_REMEMBER = "username_to_remember";
    private static final String PASSWORD_TO_REMEMBER ="password_to_remember";
    private static final String EMPLOYEE_ID = "employeeId";

    /**
     * These user type codes are stored under USER_TYPE. getUserType returns -1 when none is
     * stored, but isRequester falls back to USER_TYPE_REQUESTER in that case.
     */
    public static final int USER_TYPE_SYSTEM_ADMIN = 1;
    public static final int USER_TYPE_MARKET_PLACE_ADMIN = 2;
    public static final int USER_TYPE_ENTERPRISE_ADMIN = 3;
    public static final int USER_TYPE_PROVIDER = 4;
    public static final int USER_TYPE_REQUESTER = 5;

    /**
     * This is a read-modify-write of the stored JSON and does nothing if no UserResponse was saved
     * yet. Saving goes through saveUserResponse, so in the avionte app the linked users are
     * updated too.
     */
    public static void overrideUserResponseMarketPlace(Marketplace market_place_info, Context context){
        UserResponse userResponse = UserAuth.getUserResponse(context);
        if(userResponse != null) {
            userResponse.market_place_info = market_place_info;
            UserAuth.saveUserResponse(context, userResponse);
        }
    }

    /**
     * Changes only the USER_MARKETPLACE_ID key and leaves the stored UserResponse JSON untouched.
     */
    public static void overrideMpId(int id, Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPreferences.edit().putInt(USER_MARKETPLACE_ID, id).commit();
    }

    /**
     * login does not store the UserResponse JSON, which is handled separately by saveUserResponse.
     * It reads market_place_info.id directly, so market_place_info must not be null. USER_STAFF
     * becomes true whenever enterprise_info is present.
     */
    public static void login(Context context, UserResponse userResponse) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(TOKEN, userResponse.getToken());
        editor.putInt(USER_TYPE, userResponse.getUserType());
        editor.putInt(LOGIN_STATUS,userResponse.getLoginStatus());
        editor.putInt(AVAILABLE,userResponse.getAvailableStatus());
        editor.putInt(USER_MARKETPLACE_ID,userResponse.market_place_info.id);
        editor.putBoolean(USER_STAFF,userResponse.enterprise_info != null);
        editor.apply();
    }

    /**
     * A null or empty key is ignored, so this method never clears the token. The new token is
     * written both into the saved UserResponse and under TOKEN, which keeps getUserResponse and
     * getAuthToken in agreement.
     */
    public static void overrideToken(String key, Context context){
        if (key == null) return;
        if (key.isEmpty()) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        UserResponse userResponse = UserAuth.getUserResponse(context);
        if(userResponse != null) {
            userResponse.setToken(key);
            UserAuth.saveUserResponse(context, userResponse);
        }

        sharedPreferences.edit().putString(TOKEN, key).commit();
    }

    public static boolean isTestMode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(TEST_MODE, false);
    }

    /**
     * The stored BHTokenExpireDate is zeroed here, which is the same reset signOut performs.
     */
    public static void setTestMode(Context context, boolean testMode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TEST_MODE, testMode);
        editor.commit();

        DataManager.putLongValueWithKey("BHTokenExpireDate", 0);
    }

    /**
     * A key that exists but holds an empty string still counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.contains(TOKEN) && !sharedPreferences.getString(TOKEN, "").isEmpty();
    }

    /**
     * The prefix is always added, so with no stored token this returns "Token " with an empty
     * value. A stored token "abc" gives "Token abc".
     */
    public static String getAuthToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return "Token " + sharedPreferences.getString(TOKEN,"");
    }

    /**
     * Because the default is REQUESTER, a user with no stored type counts as a requester.
     */
    public static boolean isRequester(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(USER_TYPE, USER_TYPE_REQUESTER) == USER_TYPE_REQUESTER;
    }

    /**
     * With no stored type, the REQUESTER default means this returns false.
     */
    public static boolean isProvider(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(USER_TYPE, USER_TYPE_REQUESTER) == USER_TYPE_PROVIDER;
    }
    public static boolean isStaff(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(USER_STAFF, false);
    }
    public static boolean isValid(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(VALIDATION, false);
    }
    /**
     * Approval is read from DataManager, not from preferences, so the context is not consulted.
     */
    public static boolean isApproved(Context context){
        return DataManager.boolValueWithKey("provider_approved");
    }
    /**
     * A missing AVAILABLE key reads as 1, so no stored status means unavailable. Values such as 0
     * or 2 count as available.
     */
    public static boolean isUserAvailable(Context context){
        // Availability status 1 is unavailable, as the provider main screen sends it.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(AVAILABLE, 1) != 1;
    }


    /**
     * Only TOKEN, USER_TYPE, EMPLOYEE_ID and USER_MARKETPLACE_ID are removed. LOGIN_STATUS,
     * AVAILABLE, USER_STAFF, VALIDATION, the push token, remember-me data and the stored
     * UserResponse JSON stay in preferences. Because the TOKEN key is gone, isLoggedIn returns
     * false from this point on.
     */
    public static void signOut(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(TOKEN);
        editor.remove(USER_TYPE);
        editor.remove(EMPLOYEE_ID);
        editor.remove(USER_MARKETPLACE_ID);
        editor.apply();

        SessionManager.getInstance().onLoggedOut();

        FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "FALSE");

        // Location, silence, reminder, auth code and token expiry are reset in DataManager, and
        // saved Realm requests are deleted. The DataManager profile fields written by saveUser are
        // not cleared.
        DataManager.putDoubleValueWithKey("lat", 0);
        DataManager.putDoubleValueWithKey("lon", 0);
        DataManager.putLongValueWithKey("silence", 0);
        DataManager.putIntegerValueWithKey("pre_shift_reminder_minutes", 0);
        DataManager.putStringValueWithKey("authcode", null);
        DataManager.putLongValueWithKey("BHTokenExpireDate", 0);
        DataManager.deleteAllRealmRequests();
        // Saved linked users are deleted only when the configured app is avionte, which matches
        // the only case in which saveUserResponse adds them.
        if(AppConfig.Companion.getAppName(Config.getInstance().getAppId()) == AppName.avionte){
            LinkedUserHandler.INSTANCE.deleteAllSavedLinkedUser(context);
        }

    }

    /**
     * Returns -1 when no type is stored, which lies outside the 1 to 5 codes.
     */
    public static int getUserType(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getInt(USER_TYPE, -1);
    }
    /**
     * Returns -1 until login has stored a status.
     */
    public static int getLoginStatus(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getInt(LOGIN_STATUS, -1);
    }

    public static void setLastPushToken(Context context, String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PUSH_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns null if no push token has ever been set.
     */
    public static String getLastPushToken(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getString(PUSH_TOKEN, null);
    }

    public static void setShouldRemember(Context context, boolean shouldRemember){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(REMEMBER_ME, shouldRemember);
        editor.apply();
    }
    public static void setValidation(Context context, boolean isValid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(VALIDATION, isValid);
        editor.apply();
    }

    public static void setUserEmployeeId(Context context, String employeeId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EMPLOYEE_ID, employeeId);
        editor.apply();
    }
    public static String getUserEmployeeId(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getString(EMPLOYEE_ID, "");
    }
    public static boolean shouldRemember(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(REMEMBER_ME, false);
    }

    /**
     * These values are written with commit, so they are on disk when the method returns. The
     * matching getters return "" when nothing is stored.
     */
    public static void setUserCredentialsToSave(Context context,String username,String password){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERNAME_TO_REMEMBER,username);
        editor.putString(PASSWORD_TO_REMEMBER,password);
        editor.commit();
    }

    public static String getUsernameToRemember(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getString(USERNAME_TO_REMEMBER,"");
    }

    public static String getPasswordToRemember(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getString(PASSWORD_TO_REMEMBER,"");
    }

    /**
     * The profile fields go to DataManager rather than SharedPreferences, and the getters below
     * read them back from there.
     */
    public static void saveUser(UserProfile userProfile) {
        DataManager.putStringValueWithKey("USER_MOBILE", userProfile.getPhone());
        DataManager.putStringValueWithKey("USER_EMAIL", userProfile.getEmailAddress());
        DataManager.putStringValueWithKey("USER_FIRST_NAME", userProfile.getFirstName());
        DataManager.putStringValueWithKey("USER_LAST_NAME", userProfile.getLastName());
    }

    public static String getUserLastName(){
        return DataManager.stringValueWithKey("USER_LAST_NAME");
    }

    public static String getUserFirstName(){
        return DataManager.stringValueWithKey("USER_FIRST_NAME");
    }

    public static String getMobileNumber(){
        return DataManager.stringValueWithKey("USER_MOBILE");
    }

    public static String getEmail(){
        return DataManager.stringValueWithKey("USER_EMAIL");
    }

    /**
     * Returns -1 until login or overrideMpId has stored an id.
     */
    public static int getUserMarketplaceId(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getInt(USER_MARKETPLACE_ID, -1);
    }

    /**
     * In the avionte app the linked-user list is updated before the JSON is written. The whole
     * object is then serialized with Gson and committed synchronously.
     */
    public static void saveUserResponse(Context context, UserResponse userResponse) {
        if(AppConfig.Companion.getAppName(Config.getInstance().getAppId()) == AppName.avionte){
            Log.d("MY_TAG", "saveUserResponse for avonte");
            LinkedUserHandler.INSTANCE.addFromUserResponse(userResponse, context);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        editor.putString("userResponse", gson.toJson(userResponse));
        editor.commit();


    }

    /**
     * Returns null if nothing has been saved. Each call deserializes a fresh object, so any change
     * must be written back with saveUserResponse, as the override methods do.
     */
    public static UserResponse getUserResponse(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        Gson gson = new Gson();
        String json = sharedPreferences.getString("userResponse", null);
        if(json == null){
            return null;
        }
        return gson.fromJson(json, UserResponse.class);
    }
}
