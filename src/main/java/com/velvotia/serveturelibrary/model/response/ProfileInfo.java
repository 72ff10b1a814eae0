package com.velvotia.serveturelibrary.model.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of a user's profile: its attribute id, name and label (display name), its value as
 * JSON (data) and, for list fields, the choices with the selected ones marked.
 */
public class ProfileInfo implements Serializable {

    private int attribId;
    private String name;
    private String displayName;
    private String type;
    private JsonElement data;
    private List<ListChoice> choiceList;

    public int getAttribId() {
        return attribId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public JsonElement getData() {
        return data;
    }

    public List<ListChoice> getChoiceList() {
        if (choiceList == null) choiceList = new ArrayList<>();
        return choiceList;
    }

    public void clearSelectedChoices() {
        for (ListChoice choice : getChoiceList()) choice.setSelected(false);
    }

    /**
     * Selects every choice whose name matches, ignoring case. Other choices keep their state.
     */
    public void setSelectedChoice(String choiceName) {
        for (ListChoice choice : getChoiceList()) {
            if (choice.getName() != null && choice.getName().equalsIgnoreCase(choiceName)) choice.setSelected(true);
        }
    }

    // JsonElement is not Serializable: the value travels as its JSON text.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(attribId);
        out.writeObject(name);
        out.writeObject(displayName);
        out.writeObject(type);
        out.writeObject(data == null ? null : data.toString());
        out.writeObject(choiceList == null ? null : new ArrayList<>(choiceList));
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        attribId = in.readInt();
        name = (String) in.readObject();
        displayName = (String) in.readObject();
        type = (String) in.readObject();
        String json = (String) in.readObject();
        data = json == null ? null : JsonParser.parseString(json);
        choiceList = (List<ListChoice>) in.readObject();
    }
}
