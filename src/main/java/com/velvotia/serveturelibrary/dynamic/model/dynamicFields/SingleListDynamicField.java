package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice list field model. The selection is kept on the choices themselves.
 */
public class SingleListDynamicField extends DynamicField {
    private ArrayList<ListChoice> choiceList = new ArrayList<>();

    public SingleListDynamicField() {
    }

    public List<ListChoice> getChoiceList() { return choiceList; }
    public void setChoiceList(List<ListChoice> choiceList) { this.choiceList = choiceList == null ? new ArrayList<>() : new ArrayList<>(choiceList); }

    /** Selects the choice with this id and unselects the others. */
    public void setSelection(int choiceId) {
        for (ListChoice choice : choiceList) choice.setSelected(choice.getId() == choiceId);
    }

    @Override
    public Object getDefaultTypeValue() {
        for (ListChoice choice : choiceList) if (choice.isSelected()) return choice.getId();
        return null;
    }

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
        for (ListChoice choice : choiceList) if (choice.isSelected()) ids.add(choice.getId());
        jsonObject.add("value_list", ids);
        return jsonObject;
    }

    @Override
    public Object getDisplayTypeValue() {
        StringBuilder builder = new StringBuilder();
        for (ListChoice choice : choiceList) if (choice.isSelected()) builder.append(builder.length() > 0 ? ", " : "").append(choice.getName());
        return builder.toString();
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        clear();
        if (jsonObject.has("value_list") && jsonObject.get("value_list").isJsonArray()) {
            for (JsonElement id : jsonObject.getAsJsonArray("value_list"))
                for (ListChoice choice : choiceList) if (choice.getId() == id.getAsInt()) choice.setSelected(true);
        }
    }

    public static final Creator<SingleListDynamicField> CREATOR = new Creator<SingleListDynamicField>() {
        @Override
        public SingleListDynamicField createFromParcel(Parcel source) { return new SingleListDynamicField(source); }

        @Override
        public SingleListDynamicField[] newArray(int size) { return new SingleListDynamicField[size]; }
    };

    protected SingleListDynamicField(Parcel in) {
        super(in);
        in.readTypedList(choiceList, ListChoice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(choiceList);
    }
}
