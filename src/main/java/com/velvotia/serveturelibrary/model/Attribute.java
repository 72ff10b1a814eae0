/*
 * Holds one form field as the backend describes it, together with its value on a given request.
 * The value fields have getters but no setters here, so they arrive through Gson parsing, either
 * from the server or from the CREATOR inherited via GsonParcelable, which rebuilds the whole
 * object from its JSON text when it crosses screens. The flag checks delegate to TypeFlags, and a
 * missing flags object means different things: not required and not displayed, but shown on every
 * form.
 */
package com.velvotia.serveturelibrary.model;



import java.util.ArrayList;
import java.util.List;

/**
 * A field of a request or review form, as the backend describes it, with the value it holds on
 * a given request (valueText, valueList, valueLocation).
 */
public class Attribute extends GsonParcelable {

    private int attributeId;
    private String name;
    private String displayName;
    private int order;
    private TypeFlags typeFlags;
    private String type;
    private String defaultText;
    private int minAmount;
    private int maxAmount;
    private int incAmount;
    private int defaultCount;
    private int widgetType;
    /**
     * Kept as the concrete ArrayList type, which its getter and setter also use.
     */
    private ArrayList<ListChoice> choiceList;
    private String valueText;
    /**
     * The choices picked on this request, as opposed to choiceList, which holds every choice
     * offered.
     */
    private List<ListChoice> valueList;
    private StratusLocation valueLocation;

    /**
     * Needed by Gson, and used by ActionAttributes.getSkillAttribute as the empty placeholder when
     * no attribute is named "skill"; all its fields then hold null, zero or false.
     */
    public Attribute() {
    }

    public int getAttributeId() { return attributeId; }
    public void setAttributeId(int attributeId) { this.attributeId = attributeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public TypeFlags getTypeFlags() { return typeFlags; }
    public void setTypeFlags(TypeFlags typeFlags) { this.typeFlags = typeFlags; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDefaultText() { return defaultText; }
    public void setDefaultText(String defaultText) { this.defaultText = defaultText; }
    public int getMinAmount() { return minAmount; }
    public void setMinAmount(int minAmount) { this.minAmount = minAmount; }
    public int getMaxAmount() { return maxAmount; }
    public void setMaxAmount(int maxAmount) { this.maxAmount = maxAmount; }
    public int getIncAmount() { return incAmount; }
    public void setIncAmount(int incAmount) { this.incAmount = incAmount; }
    public int getDefaultCount() { return defaultCount; }
    public void setDefaultCount(int defaultCount) { this.defaultCount = defaultCount; }
    public int getWidgetType() { return widgetType; }
    public void setWidgetType(int widgetType) { this.widgetType = widgetType; }
    public ArrayList<ListChoice> getChoiceList() { return choiceList; }
    public void setChoiceList(ArrayList<ListChoice> choiceList) { this.choiceList = choiceList; }
    public String getValueText() { return valueText; }
    public List<ListChoice> getValueList() { return valueList; }
    public StratusLocation getValueLocation() { return valueLocation; }

    public boolean isRequired() {
        // A null typeFlags gives false rather than failing.
        return typeFlags != null && typeFlags.isRequired();
    }

    public boolean isDisplay() {
        return typeFlags != null && typeFlags.isDisplay();
    }

    /**
     * Whether the form of the given request kind (1 scheduled, 2 now, 3 jobs) shows this
     * attribute. An attribute without flags shows everywhere.
     */
    public boolean isShown(int whenAttribute) {
        // Unlike isRequired and isDisplay, a missing flags object gives true; for example,
        // isShown(2) on an attribute with null typeFlags returns true.
        return typeFlags == null || typeFlags.isShown(whenAttribute);
    }

    /**
     * Reads the model back from the Gson text that GsonParcelable.writeToParcel wrote, so every
     * field, the values included, survives the trip.
     */
    public static final Creator<Attribute> CREATOR = GsonParcelable.creator(Attribute.class);
}
