/*
 * Turns backend descriptions into DynamicField objects. create picks the field class from a type
 * string, and the builders then copy ids, names and type-specific values onto the field. Profile
 * infos become fields only when they have a type or a choice list, and their saved value is
 * applied by setData. Action attributes always become fields, taking limits, defaults and flags
 * from the attribute. Null input lists give empty lists, and a null or unknown type gives a text
 * field.
 */
package com.velvotia.serveturelibrary.dynamic;

import com.google.gson.JsonElement;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CurrencyDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.FileUploadDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds dynamic fields from the backend's profile infos and action attributes, by their type.
 */
public class DynamicFieldsFactory {

    /** One field for each profile info that has a type or a choice list (plain infos are the personal data). */
    public static List<DynamicField> createFromProfileInfo(List<ProfileInfo> profileInfos) {
        // Plain infos are skipped, and an info with choices but no type becomes multi_list. For
        // example, {type null, choices [A, B]} gives a MultiListDynamicField with both choices,
        // while {type null, choices []} gives no field.
        List<DynamicField> fields = new ArrayList<>();
        if (profileInfos == null) return fields;
        for (ProfileInfo info : profileInfos) {
            if (info.getType() == null && info.getChoiceList().isEmpty()) continue;
            String type = info.getType() != null ? info.getType() : "multi_list";
            DynamicField field = create(type, info.getChoiceList());
            field.setAttributeId(info.getAttribId());
            field.setName(info.getName());
            // Falls back to the internal name when there is no display name.
            field.setDisplayName(info.getDisplayName() != null ? info.getDisplayName() : info.getName());
            // The saved answer is applied after the field is created, based on whichever class
            // create chose.
            setData(field, info.getData());
            fields.add(field);
        }
        return fields;
    }

    /**
     * A null response gives an empty list.
     */
    public static List<DynamicField> createFromProfileInfoForWelcomeScreen(ProfileInfoResponse response) {
        return createFromProfileInfo(response == null ? null : response.getProfileInfo());
    }

    /**
     * Both action-attribute builders share createFromAttributes and produce the same fields.
     */
    public static List<DynamicField> createFromActionAttributesForServiceRequest(List<Attribute> attributes) {
        return createFromAttributes(attributes);
    }

    public static List<DynamicField> createFromActionAttributesForRequesterReview(List<Attribute> attributes) {
        return createFromAttributes(attributes);
    }

    /**
     * Unlike profile infos, every attribute becomes a field, even one without a type or choices.
     */
    private static List<DynamicField> createFromAttributes(List<Attribute> attributes) {
        List<DynamicField> fields = new ArrayList<>();
        if (attributes == null) return fields;
        for (Attribute attribute : attributes) {
            // A non-empty valueList wins. A null or empty valueList falls back to choiceList.
            List<ListChoice> choices = attribute.getValueList() != null && !attribute.getValueList().isEmpty() ? attribute.getValueList() : attribute.getChoiceList();
            DynamicField field = create(attribute.getType(), choices);
            field.setAttributeId(attribute.getAttributeId());
            field.setName(attribute.getName());
            field.setDisplayName(attribute.getDisplayName());
            field.setWidgetType(attribute.getWidgetType());
            // Without type flags, required and display keep the field's defaults.
            if (attribute.getTypeFlags() != null) {
                field.setRequired(attribute.getTypeFlags().isRequired());
                field.setDisplay(attribute.getTypeFlags().isDisplay());
            }
            // The attribute's value text wins over its default text when it is present.
            if (field instanceof TextDynamicField) ((TextDynamicField) field).setText(attribute.getValueText() != null ? attribute.getValueText() : attribute.getDefaultText());
            // Count fields take their start value, bounds and step directly from the attribute.
            if (field instanceof CountDynamicField) {
                CountDynamicField count = (CountDynamicField) field;
                count.setCount(attribute.getDefaultCount());
                count.setMin(attribute.getMinAmount());
                count.setMax(attribute.getMaxAmount());
                count.setIncrement(attribute.getIncAmount());
            }
            // The same min and max amounts as for counts are widened to double for currency and
            // decimal fields.
            if (field instanceof CurrencyDynamicField) {
                ((CurrencyDynamicField) field).setMinAmount((double) attribute.getMinAmount());
                ((CurrencyDynamicField) field).setMaxAmount((double) attribute.getMaxAmount());
            }
            if (field instanceof DecimalDynamicField) {
                ((DecimalDynamicField) field).setMinAmount((double) attribute.getMinAmount());
                ((DecimalDynamicField) field).setMaxAmount((double) attribute.getMaxAmount());
            }
            fields.add(field);
        }
        return fields;
    }

    private static DynamicField create(String type, List<ListChoice> choices) {
        DynamicField field;
        // A null type is read as "text", and any string not matched below also ends as a
        // TextDynamicField.
        switch (type == null ? "text" : type) {
            case "single_list":
                field = new SingleListDynamicField();
                ((SingleListDynamicField) field).setChoiceList(choices);
                break;
            case "multi_list":
                field = new MultiListDynamicField();
                ((MultiListDynamicField) field).setChoiceList(choices);
                break;
            case "count":
                field = new CountDynamicField();
                break;
            case "currency":
                field = new CurrencyDynamicField();
                break;
            case "decimal":
                field = new DecimalDynamicField();
                break;
            case "file":
                field = new FileUploadDynamicField();
                break;
            default:
                field = new TextDynamicField();
        }
        return field;
    }

    private static void setData(DynamicField field, JsonElement data) {
        // Only JSON primitives are applied. A null, array or object leaves the field as it was
        // created.
        if (data == null || data.isJsonNull() || !data.isJsonPrimitive()) return;
        // The primitive is read according to the field class: as text or S3 key for text and file
        // fields, as int for counts, and as double for currency and decimal fields. A non-numeric
        // string on a count throws NumberFormatException. List fields get no data here.
        if (field instanceof TextDynamicField) ((TextDynamicField) field).setText(data.getAsString());
        else if (field instanceof FileUploadDynamicField) ((FileUploadDynamicField) field).setS3key(data.getAsString());
        else if (field instanceof CountDynamicField) ((CountDynamicField) field).setCount(data.getAsInt());
        else if (field instanceof CurrencyDynamicField) ((CurrencyDynamicField) field).setData(data.getAsDouble());
        else if (field instanceof DecimalDynamicField) ((DecimalDynamicField) field).setData(data.getAsDouble());
    }
}
