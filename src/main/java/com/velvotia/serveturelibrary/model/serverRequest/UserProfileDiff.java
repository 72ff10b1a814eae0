package com.velvotia.serveturelibrary.model.serverRequest;

import android.location.Address;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.GsonParcelable;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.provider.presenter.ProviderEditProfilePresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Body of setProfileInfo: the profile fields changed, each {attrib_id, name, value_...}, plus a
 * new username or password. Built on the current fields (for their ids and choices). A new
 * resume (mime type, Uri) is uploaded before the body is sent and is not part of it.
 */
public class UserProfileDiff extends GsonParcelable {

    private transient List<ProfileInfo> currentProfileInfo;
    // Which radio button a checked view id is, as the edit screen tells (set with its presenter).
    private transient IntPredicate textSelected, emailSelected, bothSelected, accountSelected;
    public transient Pair<String, Uri> file;
    private ArrayList<JsonObject> profileInfo = new ArrayList<>();
    private String newUsername;
    private String newPassword;
    private String newImageUri;
    public boolean welcome_screen_confirm;

    public UserProfileDiff(List<ProfileInfo> currentProfileInfo) {
        this.currentProfileInfo = currentProfileInfo != null ? currentProfileInfo : new ArrayList<>();
    }

    /** The edit screen's presenter, which tells which radio button a checked view id is. */
    public void setPresenter(ProviderEditProfilePresenter presenter) {
        textSelected = presenter::textSelected;
        emailSelected = presenter::emailSelected;
        bothSelected = presenter::bothSelected;
        accountSelected = presenter::accountSelected;
    }

    public List<JsonObject> getProfileInfo() {
        return profileInfo;
    }

    private ProfileInfo current(String name) {
        if (currentProfileInfo == null) return null;
        for (ProfileInfo info : currentProfileInfo) {
            if (info != null && name.equalsIgnoreCase(info.getName())) return info;
        }
        return null;
    }

    /** Adds the field, replacing an earlier change of the same name. */
    private void put(String name, JsonObject value) {
        value.addProperty("name", name);
        ProfileInfo info = current(name);
        if (info != null && !value.has("attrib_id")) value.addProperty("attrib_id", info.getAttribId());
        for (int i = 0; i < profileInfo.size(); i++) {
            if (profileInfo.get(i).has("name") && name.equals(profileInfo.get(i).get("name").getAsString())) {
                profileInfo.set(i, value);
                return;
            }
        }
        profileInfo.add(value);
    }

    public void addAttribute(JsonObject resolvedValue, String name) {
        if (resolvedValue != null) put(name, resolvedValue.deepCopy());
    }

    public void addProfileTextAttribute(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty("value_text", value);
        put(name, object);
    }

    /**
     * A radio choice of the edit screen, given by the view id checked: pref_contact becomes 0 none,
     * 1 text, 2 email, 3 both; dd_acct_type the id of the "savings" or "checking" choice.
     */
    public void addProfileSingleListAttribute(String name, int viewId) {
        int value;
        if (name.equals("pref_contact") && textSelected != null) {
            value = bothSelected.test(viewId) ? 3 : emailSelected.test(viewId) ? 2 : textSelected.test(viewId) ? 1 : 0;
        } else if (name.equals("dd_acct_type") && accountSelected != null) {
            value = choiceId(name, accountSelected.test(viewId) ? "savings" : "checking");
        } else {
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("value_single_list", value);
        put(name, object);
    }

    private int choiceId(String name, String choiceName) {
        ProfileInfo info = current(name);
        if (info != null) {
            for (ListChoice choice : info.getChoiceList()) {
                if (choiceName.equalsIgnoreCase(choice.getName())) return choice.getId();
            }
        }
        return 0;
    }

    /** The new picture, sent as base64 text of the image file. */
    public void addProfileImageAttribute(Uri uri) {
        newImageUri = uri == null ? null : uri.toString();
        if (uri == null || uri.getPath() == null) return;
        File image = new File(uri.getPath());
        byte[] bytes = new byte[(int) image.length()];
        try (InputStream in = new FileInputStream(image)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            newImageUri = null;
            purgeProfileBase64String();
            return;
        }
        addProfileTextAttribute("profile_picture", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /** Drops the picture's base64 text once it has been sent. */
    public void purgeProfileBase64String() {
        profileInfo.removeIf(object -> object.has("name") && "profile_picture".equals(object.get("name").getAsString()));
    }

    public Uri getNewImageUri() {
        return newImageUri == null ? null : Uri.parse(newImageUri);
    }

    public void changeResume(Uri uri, String mime) {
        file = new Pair<>(mime, uri);
    }

    public void removeResume() {
        file = null;
        addProfileTextAttribute("resume", "");
    }

    public boolean hasResumeChange() {
        return file != null;
    }

    /** The uploaded resume, by the key the upload returned. */
    public void addFileAttribute(String fileKey) {
        addProfileTextAttribute("resume", fileKey);
        file = null;
    }

    public void setNewUsername(String newUsername) {
        this.newUsername = newUsername;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setSelectedAddress(Address address) {
        if (address == null) return;
        if (address.getMaxAddressLineIndex() >= 0) addProfileTextAttribute("address_line_1", address.getAddressLine(0));
        addProfileTextAttribute("city", address.getLocality());
        addProfileTextAttribute("state", address.getAdminArea());
        addProfileTextAttribute("zip_code", address.getPostalCode());
        if (address.hasLatitude() && address.hasLongitude()) {
            addProfileTextAttribute("latitude", String.valueOf(address.getLatitude()));
            addProfileTextAttribute("longitude", String.valueOf(address.getLongitude()));
        }
    }

    public static final Creator<UserProfileDiff> CREATOR = GsonParcelable.creator(UserProfileDiff.class);
}
