/*
 * Keeps a list of choices whose selected flags are the field's value. isFilled, getResolvedValue
 * and getDisplayTypeValue read those flags, and clear and update reset and set them. The parcel
 * code writes and reads the list after the base fields.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * What the single and multiple choice list fields share: the choices, with the selection kept on
 * the choices themselves, and their ids as the resolved value.
 */
public abstract class ChoiceListDynamicField extends DynamicField {
    protected ArrayList<ListChoice> choiceList = new ArrayList<>();

    public ChoiceListDynamicField() {
    }

    public List<ListChoice> getChoiceList() { return choiceList; }
    /**
     * The list is copied, so later changes to the caller's list do not reach the field, though
     * both lists share the same choice objects; null becomes an empty list.
     */
    public void setChoiceList(List<ListChoice> choiceList) { this.choiceList = choiceList == null ? new ArrayList<>() : new ArrayList<>(choiceList); }

    @Override
    public boolean isFilled() {
        for (ListChoice choice : choiceList) if (choice.isSelected()) return true;
        return false;
    }

    @Override
    public void clear() {
        for (ListChoice choice : choiceList) choice.setSelected(false);
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        JsonArray ids = new JsonArray();
        // Example: choices 3, 5 and 8 with 5 and 8 selected give value_list [5,8], in choice
        // order.
        for (ListChoice choice : choiceList) if (choice.isSelected()) ids.add(choice.getId());
        jsonObject.add("value_list", ids);
        return jsonObject;
    }

    @Override
    public Object getDisplayTypeValue() {
        StringBuilder builder = new StringBuilder();
        // Names are joined with ", ", as in "Red, Blue"; with nothing selected the result is an
        // empty string.
        for (ListChoice choice : choiceList) if (choice.isSelected()) builder.append(builder.length() > 0 ? ", " : "").append(choice.getName());
        return builder.toString();
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        // Clearing first leaves unselected any choice not listed in value_list. A missing or
        // non-array value_list leaves none selected, and ids that match no choice are ignored.
        clear();
        if (jsonObject.has("value_list") && jsonObject.get("value_list").isJsonArray()) {
            for (JsonElement id : jsonObject.getAsJsonArray("value_list"))
                for (ListChoice choice : choiceList) if (choice.getId() == id.getAsInt()) choice.setSelected(true);
        }
    }

    protected ChoiceListDynamicField(Parcel in) {
        super(in);
        // choiceList is already an empty list here, because field initialisers run after
        // super(in). The list comes after the base fields, in the same order writeToParcel uses.
        in.readTypedList(choiceList, ListChoice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(choiceList);
    }
}
