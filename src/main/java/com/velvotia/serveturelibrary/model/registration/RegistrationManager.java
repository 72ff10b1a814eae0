/*
 * Registration steps call the resolve and setSelected methods, and each one stores a JsonObject
 * holding "name" and a typed value key in resolvedItems, replacing any earlier item of the same
 * name. createRegistrationForm then packs the text items "username" and "password", all resolved
 * items in insertion order, the user type, the marketplace id and every entry of files. Locally
 * picked files wait in files, with their attribute ids in fileAttributes. Once an upload returns,
 * the two-argument resolveFileUpload turns the backend key into a text item; it does not drop the
 * entry from files. Choice lists are copied from the registration info on first use and cached
 * until setRegistrationInfo clears them.
 */
package com.velvotia.serveturelibrary.model.registration;

import android.location.Address;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;
import com.velvotia.serveturelibrary.model.serverRequest.UserType;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what the registration steps resolve (text, choices, address, files, dynamic fields),
 * keyed by the registration field's name, and builds the form sent to registerNewUser.
 */
public class RegistrationManager {

    /**
     * Registration field names, used as keys both in registrationInfo lookups and in
     * resolvedItems, files and choiceLists.
     */
    private static final String PROFILE_PICTURE = "profile_picture";
    private static final String SPECIALTIES = "specialties";
    private static final String STATES_LICENSED = "states_licensed";
    private static final String VACCINATIONS = "medical_vaccinations";

    /**
     * setSelectedAddress reads these when it is called, so set them first; they stay 0.0 if never
     * set.
     */
    public double latitude;
    public double longitude;

    private final RegisterPresenter presenter;
    /**
     * Never null, because setRegistrationInfo replaces null with an empty list.
     */
    private List<RegistrationInfo> registrationInfo = new ArrayList<>();
    /**
     * A later put under the same name replaces the value, but LinkedHashMap keeps the key's first
     * position, so the form's item order follows first resolution.
     */
    private final Map<String, JsonObject> resolvedItems = new LinkedHashMap<>();
    /** Files still to upload, by hash key, and the attribute each belongs to. */
    private final Map<String, Uri> files = new LinkedHashMap<>();
    /**
     * Lets clearImageResolvedAttribute find every file of one attribute, and lets
     * resolveFileUpload tag the item with attrib_id.
     */
    private final Map<String, Integer> fileAttributes = new LinkedHashMap<>();
    /**
     * The cached list is new, but its ListChoice objects are the info's own, so select() marks
     * them there as well.
     */
    private final Map<String, List<ListChoice>> choiceLists = new LinkedHashMap<>();
    private Address selectedAddress;

    public RegistrationManager(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    public void setRegistrationInfo(List<RegistrationInfo> registrationInfo) {
        // Emptying the cache makes choices() copy the new info's lists on the next access; items
        // already in resolvedItems are kept.
        this.registrationInfo = registrationInfo == null ? new ArrayList<>() : registrationInfo;
        choiceLists.clear();
    }

    public List<RegistrationInfo> getRegistrationInfo() {
        return registrationInfo;
    }

    /**
     * Linear search; the first match wins, and a null name or no match gives null.
     */
    private RegistrationInfo findInfo(String name) {
        for (RegistrationInfo info : registrationInfo) {
            if (name != null && name.equals(info.getName())) return info;
        }
        return null;
    }

    /**
     * Every resolved item starts as {"name": name}; the caller then adds the value key.
     */
    private JsonObject item(String name) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        return item;
    }

    public void resolveTextItem(String value, String name) {
        JsonObject item = item(name);
        item.addProperty("value_text", value);
        resolvedItems.put(name, item);
    }

    public void resolveRadioButton(int value, String name) {
        JsonObject item = item(name);
        item.addProperty("value_single_list", value);
        resolvedItems.put(name, item);
    }

    public void resolveCountItem(int value, String name) {
        JsonObject item = item(name);
        item.addProperty("value_count", value);
        resolvedItems.put(name, item);
    }

    /** The picture is uploaded with the other files; its key then becomes the field's value. */
    public void resolveProfileImage(Uri uri, String name) {
        // Keyed by field name, e.g. "profile_picture", which is the key isProfilePictureMissing
        // looks for.
        files.put(name, uri);
    }

    /**
     * Choosing again under the same hash key replaces both the Uri and the attribute id.
     */
    public void resolveFileUpload(Uri uri, String hashkey, int attributeId) {
        files.put(hashkey, uri);
        fileAttributes.put(hashkey, attributeId);
    }

    /** An uploaded file: its backend key is the value of the field it was chosen for. */
    public void resolveFileUpload(String fileKey, String hashkey) {
        JsonObject item = item(hashkey);
        Integer attributeId = fileAttributes.get(hashkey);
        // attrib_id is added only if a file was chosen under this hash key through the
        // three-argument overload.
        if (attributeId != null) item.addProperty("attrib_id", attributeId);
        item.addProperty("value_text", fileKey);
        resolvedItems.put(hashkey, item);
    }

    public void clearImageResolvedAttribute(int attributeId) {
        // Loops over a copy so fileAttributes can be changed inside the loop; each matching key is
        // removed from all three maps.
        for (Map.Entry<String, Integer> entry : new ArrayList<>(fileAttributes.entrySet())) {
            if (entry.getValue() == attributeId) {
                files.remove(entry.getKey());
                fileAttributes.remove(entry.getKey());
                resolvedItems.remove(entry.getKey());
            }
        }
    }

    /** The fields of the dynamic professional step, with the children of filled ones. */
    public void createAndAddResolvedDynamicFields(List<DynamicField> dynamicFields) {
        for (DynamicField field : dynamicFields) {
            // An unfilled field's old value is removed so it does not linger; its children are not
            // visited.
            if (!field.isFilled()) {
                resolvedItems.remove(field.getName());
                continue;
            }
            resolvedItems.put(field.getName(), field.getResolvedValue());
            // Depth-first, so a child resolved for the first time lands after its parent in
            // resolvedItems.
            if (field.hasChildAttribs() && field.getChildAttribs() != null) {
                createAndAddResolvedDynamicFields(field.getChildAttribs());
            }
        }
    }

    public void setSelectedAddress(Address address) {
        selectedAddress = address;
        // Parallel to values below, by index.
        String[] names = {"address_line_1", "city", "state", "zip_code"};
        if (address == null) {
            for (String name : names) resolvedItems.remove(name);
            return;
        }
        // A house number is prefixed when present: "12" and "Main St" give "12 Main St".
        String street = address.getSubThoroughfare() == null ? address.getThoroughfare()
                : address.getSubThoroughfare() + " " + address.getThoroughfare();
        String[] values = {street, address.getLocality(), address.getAdminArea(), address.getPostalCode()};
        for (int i = 0; i < names.length; i++) {
            // Null parts are skipped, so whatever was resolved earlier under that name stays.
            if (values[i] != null) resolveTextItem(values[i], names[i]);
        }
        // String.valueOf(40.5) gives "40.5"; these are stored as text items, not numbers.
        resolveTextItem(String.valueOf(latitude), "latitude");
        resolveTextItem(String.valueOf(longitude), "longitude");
    }

    /** Street, city, state and ZIP code must all be known. */
    public boolean areRequiredAddressFieldsFilled() {
        // Only the thoroughfare is checked for the street; a missing house number still passes.
        return selectedAddress != null && notEmpty(selectedAddress.getThoroughfare())
                && notEmpty(selectedAddress.getLocality()) && notEmpty(selectedAddress.getAdminArea())
                && notEmpty(selectedAddress.getPostalCode());
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public boolean showProfileImage() {
        return findInfo(PROFILE_PICTURE) != null;
    }

    public boolean isProfilePictureMissing() {
        // True only while neither a local file nor a resolved item exists under "profile_picture".
        return !files.containsKey(PROFILE_PICTURE) && !resolvedItems.containsKey(PROFILE_PICTURE);
    }

    // Multi-choice lists. The languages offered are the marketplace's key attribute.

    private String keyAttributeName() {
        return Config.getInstance().keyAttribute();
    }

    private List<ListChoice> choices(String name) {
        List<ListChoice> list = choiceLists.get(name);
        if (list == null) {
            RegistrationInfo info = findInfo(name);
            // With no matching info, or no choices in it, an empty list is still cached.
            list = info == null || info.getChoiceList() == null ? new ArrayList<>() : new ArrayList<>(info.getChoiceList());
            choiceLists.put(name, list);
        }
        return list;
    }

    private void select(String name, List<Integer> ids) {
        JsonArray values = new JsonArray();
        for (ListChoice choice : choices(name)) {
            // Replaces the whole selection: ids not given are deselected, and null ids clear
            // everything. With choices 1, 2, 3 and ids [3, 1], the result is [1, 3] in choice
            // order.
            choice.setSelected(ids != null && ids.contains(choice.getId()));
            if (choice.isSelected()) values.add(choice.getId());
        }
        // Stored even when nothing is selected, so an empty array replaces any earlier selection.
        JsonObject item = item(name);
        item.add("value_multi_list", values);
        resolvedItems.put(name, item);
    }

    public List<ListChoice> getToLanguagesList() {
        return choices(keyAttributeName());
    }

    public List<ListChoice> getSpecialties() {
        return choices(SPECIALTIES);
    }

    public List<ListChoice> getStatesLicensed() {
        return choices(STATES_LICENSED);
    }

    public List<ListChoice> getVaccinations() {
        return choices(VACCINATIONS);
    }

    public String getSelectedLanguages() {
        return ViewUtil.createCommaSeparatedString(getToLanguagesList());
    }

    public String getSelectedSpecialties() {
        return ViewUtil.createCommaSeparatedString(getSpecialties());
    }

    public String getSelectedStates() {
        return ViewUtil.createCommaSeparatedString(getStatesLicensed());
    }

    public String getSelectedVaccinations() {
        return ViewUtil.createCommaSeparatedString(getVaccinations());
    }

    public void setSelectedKeyAttributes(ArrayList<Integer> ids) {
        // The field name comes from Config's key attribute, the same name getToLanguagesList
        // reads.
        select(keyAttributeName(), ids);
    }

    public void setSelectedSpecialties(ArrayList<Integer> ids) {
        select(SPECIALTIES, ids);
    }

    public void setSelectedStateLicenses(ArrayList<Integer> ids) {
        select(STATES_LICENSED, ids);
    }

    public void setSelectedVaccinations(ArrayList<Integer> ids) {
        select(VACCINATIONS, ids);
    }

    private String text(String name) {
        JsonObject item = resolvedItems.get(name);
        // Null when the field is missing or was resolved as something other than text.
        return item == null || !item.has("value_text") ? null : item.get("value_text").getAsString();
    }

    /** The form as it stands; files not yet uploaded travel with it for the presenter to upload. */
    public RegistrationForm createRegistrationForm() {
        // username and password go into the constructor and also stay in the item list.
        RegistrationForm form = new RegistrationForm(text("username"), text("password"), new ArrayList<>(resolvedItems.values()));
        form.user_type = new UserType().getUserType();
        Marketplace marketplace = Config.getInstance().getSelectedMarketplace();
        // When no marketplace is selected, the default marketplace's id is used.
        form.market_place_id = (marketplace != null ? marketplace : Config.getInstance().getDefaultMarketplace()).getID();
        // Every file is attached, including those whose key resolveFileUpload has already
        // recorded.
        for (Map.Entry<String, Uri> file : files.entrySet()) {
            form.addFile(file.getKey(), file.getValue());
        }
        return form;
    }
}
