/*
 * Gives typed access to a user's profile by looking fields up by name in the ProfileInfo list the
 * backend returns. Private helpers find a field case-insensitively and read its JSON data as text,
 * number, selected choice or choice list, and the public getters name the field each one reads.
 * Missing fields give "", 0 or an empty list, while a few getters return null to show absence. The
 * static methods build a profile from a ProfileInfoResponse or write fresh fields into a saved
 * UserResponse.
 */
package com.velvotia.serveturelibrary.model;


import com.google.gson.JsonElement;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.provider.model.ProviderProfileAttribute;
import com.velvotia.serveturelibrary.server.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile, read from the profile fields (ProfileInfo) the backend returns, by name.
 * A text field that is absent or null reads as "".
 */
public class UserProfile extends GsonParcelable {

    /**
     * Starts empty, so lookups work even when no response was given.
     */
    private List<ProfileInfo> profileInfo = new ArrayList<>();
    /**
     * Transient, so serialization leaves it out and it is rebuilt on first use.
     */
    private transient List<com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField> professionalDynamicFields;

    public UserProfile() {
    }

    /** The profile's typed fields as dynamic fields, built once so edits to them are kept. */
    public List<com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField> getProfessionalDynamicFields() {
        // Built once and then reused, so changes made to the returned fields stay with this
        // profile.
        if (professionalDynamicFields == null) professionalDynamicFields = com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory.createFromProfileInfo(profileInfo);
        return professionalDynamicFields;
    }

    public static UserProfile createFromProfileInfoResponse(ProfileInfoResponse response) {
        UserProfile userProfile = new UserProfile();
        // Copies the list; a null response or list leaves the profile empty.
        if (response != null && response.getProfileInfo() != null) userProfile.profileInfo = new ArrayList<>(response.getProfileInfo());
        return userProfile;
    }

    /**
     * Puts the fresh profile fields (and the external employee id) into the saved user response
     * and returns it; null stays null.
     */
    public static UserResponse updateUserResponse(ProfileInfoResponse response, UserResponse userResponse) {
        // Any null input returns userResponse unchanged.
        if (userResponse == null || response == null || response.getProfileInfo() == null) return userResponse;
        userResponse.profileInfo = new ArrayList<>(response.getProfileInfo());
        // Reads the id through a temporary profile so the same name lookup applies.
        String extEmployeeId = createFromProfileInfoResponse(response).getExtEmployeeId();
        // An id missing from the response keeps the one already saved.
        if (extEmployeeId != null) userResponse.ext_employee_id = extEmployeeId;
        return userResponse;
    }

    private ProfileInfo info(String name) {
        for (ProfileInfo info : profileInfo) {
            // Names match ignoring case; the first match wins.
            if (name.equalsIgnoreCase(info.getName())) return info;
        }
        return null;
    }

    private JsonElement data(String name) {
        ProfileInfo info = info(name);
        // JSON null counts the same as a missing field.
        return info == null || info.getData() == null || info.getData().isJsonNull() ? null : info.getData();
    }

    private String text(String name) {
        JsonElement data = data(name);
        // A primitive gives its own text, e.g. the number 5 as "5"; an object or array gives its
        // JSON text.
        return data == null ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    private double number(String name) {
        try {
            JsonElement data = data(name);
            // A numeric string such as "12.5" is parsed as 12.5; data that cannot be read as a
            // number falls to the catch and gives 0.
            return data == null ? 0 : data.getAsDouble();
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }

    /** The name of the selected choice of a list field, or "". */
    private String selectedChoice(String name) {
        ProfileInfo info = info(name);
        if (info != null) {
            // The first selected choice wins; a list with none selected gives "".
            for (ListChoice choice : info.getChoiceList()) {
                if (choice.isSelected()) return choice.getName();
            }
        }
        return "";
    }

    private List<ListChoice> choices(String name) {
        ProfileInfo info = info(name);
        // A missing field gives a new empty list instead of null.
        return info == null ? new ArrayList<>() : info.getChoiceList();
    }

    public String getUsername() { return text("username"); }
    public String getFirstName() { return text("first_name"); }
    public String getLastName() { return text("last_name"); }
    public String getPhone() { return text("mobile_phone"); }
    public String getEmailAddress() { return text("email_address"); }
    public String getGender() { return selectedChoice("gender"); }
    public String getCompanyName() { return text("company_name"); }
    public String getAddressLine1() { return text("address_line_1"); }
    public String getAddressLine2() { return text("address_line_2"); }
    public String getCity() { return text("city"); }
    public String getState() { return text("state"); }
    public String getZipCode() { return text("zip_code"); }
    public String getBio() { return text("biography"); }
    public List<ListChoice> getSpecialties() { return choices("specialties"); }
    public List<ListChoice> getKeyAttributesOffered() { return choices("key_attributes_offered"); }
    public List<ListChoice> getMedicalVaccinations() { return choices("medical_vaccinations"); }
    public List<ListChoice> getStatesLicensed() { return choices("states_licensed"); }
    public String getMaxTravelDistance() { return text("max_travel_distance"); }
    public String getPreferredContact() { return selectedChoice("pref_contact"); }
    public String getAccountType() { return selectedChoice("dd_acct_type"); }
    public String getAccountNumber() { return text("dd_acct_number"); }
    public String getRoutingNumber() { return text("dd_route_number"); }
    /** The picture's path on the backend (relative to Server.RESOURCE_BASE). */
    public String getProfilePhoto() { return text("profile_picture"); }
    /**
     * An empty photo path leaves just the base.
     */
    public String getProfilePhotoUrl() { return Server.RESOURCE_BASE + getProfilePhoto(); }
    /** Vetting status: 100 waiting, 101 denied; 0 when absent. */
    public int getStatus() { return (int) number("status"); }
    public double getLatitude() { return number("latitude"); }
    public double getLongitude() { return number("longitude"); }
    public int getRatingCount() { return (int) number("rating_count"); }
    /**
     * Null only when the field is absent or JSON null; data that is not a number gives 0.0.
     */
    public Double getAverageRating() { return data("average_rating") == null ? null : number("average_rating"); }

    /** Null when the profile has no external employee id. */
    public String getExtEmployeeId() {
        // Null when absent, as against the "" the text helpers give.
        return data("ext_employee_id") == null ? null : text("ext_employee_id");
    }

    /** One attribute per profile field, named as the field. */
    public List<ProviderProfileAttribute> getProfileAttributes() {
        List<ProviderProfileAttribute> attributes = new ArrayList<>();
        // One attribute per field, in the profile's order.
        for (ProfileInfo info : profileInfo) attributes.add(new ProviderProfileAttribute(info.getName()));
        return attributes;
    }

    public static final Creator<UserProfile> CREATOR = GsonParcelable.creator(UserProfile.class);
}
