/*
 * Collects a requester's answers to a new-request form and turns them into a submission body.
 * buildAttributeData loads the attributes and seeds their defaults. setWhenAttribute,
 * setDefaultDateRangeDates, putResolvedAttribute and onActivityResult then write values into one
 * map keyed by attribute id, and the registered listeners are told after each of these changes.
 * Those writes look attributes up in the loaded list, so they only take effect after
 * buildAttributeData has run. createServiceRequestSubmission reads the map back, keeps the values
 * shown for the current when type and formats each one in addValue according to its Java type.
 */
package com.velvotia.serveturelibrary.requester.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.requester.job.JobTemplate;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.TextResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the new-request form shared by the request tabs: the attributes, the values the requester
 * gave them, the "when" type (1 scheduled, 2 now, 3 jobs), the job templates and the locations.
 * Pickers that need another screen are started through the result-activity creator, and their
 * results come back in onActivityResult.
 */
public class AttributeCollectionController {

    /**
     * Called after a value or the when type changes through this class; edits made directly on the
     * map from getResolvedAttributes are not reported.
     */
    public interface AttributesChangedListener {
        void onAttributesChanged();
    }

    /**
     * Implemented by whatever can start an activity for a result; this class only calls it from
     * startActivityForAttribute.
     */
    public interface ResultActivityCreator {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public static final int WHEN_ATTRIBUTE_ID = -1;
    public static final int END_DATE_ATTRIBUTE_ID = -2;
    public static final int START_DATE_ATTRIBUTE_ID = -6;
    public static final int LOCATION_ATTRIBUTE_ID = 5;

    private final Context context;
    private final List<Attribute> attributes = new ArrayList<>();
    /**
     * Insertion-ordered, so the submission lists values in the order they were first put;
     * replacing a value for an existing id keeps its original position.
     */
    private final Map<Integer, ResolvedAttribute> resolvedAttributes = new LinkedHashMap<>();
    private final List<AttributesChangedListener> listeners = new ArrayList<>();
    private List<StratusLocation> locations = new ArrayList<>();
    private List<JobTemplate> jobTemplates;
    private JobTemplate selectedJobTemplate;
    private boolean jobTemplateRequired;
    /**
     * Stays at 3 until setWhenAttribute picks another tag; buildAttributeData re-applies it to
     * each newly loaded when attribute.
     */
    private int whenAttribute = 3;
    private ResultActivityCreator resultActivityCreator;
    /**
     * Only the latest picker's attribute is kept, and onActivityResult applies whatever result
     * arrives to that attribute.
     */
    private int pendingAttributeId;

    public AttributeCollectionController(Context context) {
        this.context = context;
    }

    public void initLocationData(List<StratusLocation> locations) {
        // A null list becomes an empty one, so getLocations never returns null.
        this.locations = locations != null ? locations : new ArrayList<>();
    }

    public List<StratusLocation> getLocations() {
        return locations;
    }

    /**
     * Takes the form's attributes in their display order and fills in the defaults they carry:
     * counts start at their default count, lists at their pre-selected choices (a list with none
     * selected has no value).
     */
    public void buildAttributeData(List<Attribute> attributeList) {
        // Old attributes are dropped, but the values already in the resolved map stay.
        attributes.clear();
        if (attributeList != null) attributes.addAll(attributeList);
        // Collections.sort is stable, so attributes with equal order keep the order they arrived
        // in.
        Collections.sort(attributes, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        for (Attribute attribute : attributes) {
            // A count always gets a value, its default count. A multi-list only gets one when at
            // least one choice arrives selected, so an unselected list stays out of the map and
            // out of the submission.
            if ("count".equals(attribute.getType())) {
                resolvedAttributes.put(attribute.getAttributeId(), new CountResolvedAttribute(attribute, attribute.getDefaultCount()));
            } else if ("multi_list".equals(attribute.getType()) && attribute.getChoiceList() != null
                    && !selectedChoices(attribute.getChoiceList()).isEmpty()) {
                resolvedAttributes.put(attribute.getAttributeId(), new ListResolvedAttribute(attribute, selectedChoices(attribute.getChoiceList())));
            }
        }
        // Re-applies the current tag so the freshly loaded when attribute marks the matching
        // choice, and listeners are told to redraw.
        setWhenAttribute(whenAttribute);
    }

    /**
     * The date range starts today and ends a week later.
     */
    public void setDefaultDateRangeDates() {
        // Both ends keep the current time of day. Calendar.add carries over the month end: on day
        // 28 of a 30-day month, the end falls on day 5 of the next month.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        // Each date is only set when its attribute was loaded; a missing one is simply skipped.
        Attribute startAttribute = getAttributeById(START_DATE_ATTRIBUTE_ID);
        Attribute endAttribute = getAttributeById(END_DATE_ATTRIBUTE_ID);
        if (startAttribute != null) resolvedAttributes.put(START_DATE_ATTRIBUTE_ID, new CalendarResolvedAttribute(startAttribute, start));
        if (endAttribute != null) resolvedAttributes.put(END_DATE_ATTRIBUTE_ID, new CalendarResolvedAttribute(endAttribute, end));
        notifyAttributesChanged();
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * The attributes shown for the current "when" type, in display order.
     */
    public List<Attribute> getShownAttributes() {
        List<Attribute> shown = new ArrayList<>();
        for (Attribute attribute : attributes) {
            if (attribute.isDisplay() && attribute.isShown(whenAttribute)) shown.add(attribute);
        }
        return shown;
    }

    /**
     * Unlike getShownAttributes, this ignores display and the when type, so it can include
     * attributes the requester cannot see.
     */
    public List<Attribute> getRequiredAttributes() {
        List<Attribute> required = new ArrayList<>();
        for (Attribute attribute : attributes) {
            if (attribute.isRequired()) required.add(attribute);
        }
        return required;
    }

    /**
     * Linear search that returns the first match, or null when the id is absent, as it is before
     * buildAttributeData.
     */
    public Attribute getAttributeById(int attributeId) {
        for (Attribute attribute : attributes) {
            if (attribute.getAttributeId() == attributeId) return attribute;
        }
        return null;
    }

    /**
     * Returns the live map itself; changes made through it notify no listener.
     */
    public Map<Integer, ResolvedAttribute> getResolvedAttributes() {
        return resolvedAttributes;
    }

    public void putResolvedAttribute(int attributeId, ResolvedAttribute resolvedAttribute) {
        // Replaces any earlier value for the id, keeping its place in the map's order.
        resolvedAttributes.put(attributeId, resolvedAttribute);
        notifyAttributesChanged();
    }

    public List<JobTemplate> getJobTemplates() {
        return jobTemplates;
    }

    public void setJobTemplates(List<JobTemplate> jobTemplates) {
        this.jobTemplates = jobTemplates;
    }

    public JobTemplate getSelectedJobTemplate() {
        return selectedJobTemplate;
    }

    public void setSelectedJobTemplate(JobTemplate selectedJobTemplate) {
        this.selectedJobTemplate = selectedJobTemplate;
    }

    public boolean isJobTemplateRequired() {
        return jobTemplateRequired;
    }

    public void setJobTemplateRequired(boolean jobTemplateRequired) {
        this.jobTemplateRequired = jobTemplateRequired;
    }

    public int getWhenAttribute() {
        return whenAttribute;
    }

    /**
     * Selects the "when" choice with the given tag and shows the attributes that go with it.
     */
    public void setWhenAttribute(int tag) {
        // The tag is stored even when no when attribute is loaded, so getShownAttributes and the
        // submission still use it.
        whenAttribute = tag;
        Attribute when = getAttributeById(WHEN_ATTRIBUTE_ID);
        if (when != null && when.getChoiceList() != null) {
            for (ListChoice choice : when.getChoiceList()) {
                // Only the choice whose id equals the tag ends up selected; if none matches, all
                // choices are cleared.
                choice.setSelected(choice.getId() == tag);
            }
            // The tag itself becomes the when attribute's value, wrapped as a count value.
            resolvedAttributes.put(WHEN_ATTRIBUTE_ID, new CountResolvedAttribute(when, tag));
        }
        notifyAttributesChanged();
    }

    public void addAttributesChangedListener(AttributesChangedListener listener) {
        // Registering the same listener twice has no effect, so it is called once per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAttributesChangedListener(AttributesChangedListener listener) {
        listeners.remove(listener);
    }

    private void notifyAttributesChanged() {
        // Iterates over a copy so that a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (AttributesChangedListener listener : new ArrayList<>(listeners)) {
            listener.onAttributesChanged();
        }
    }

    public void setResultActivityCreator(ResultActivityCreator resultActivityCreator) {
        this.resultActivityCreator = resultActivityCreator;
    }

    /**
     * Opens a list screen for the attribute; its result comes back through onActivityResult.
     */
    public void startActivityForAttribute(Intent intent, int requestCode, Attribute attribute) {
        // The id is recorded even when no creator is set, in which case no screen opens.
        pendingAttributeId = attribute.getAttributeId();
        if (resultActivityCreator != null) resultActivityCreator.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no data, leaves the current value unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Attribute attribute = getAttributeById(pendingAttributeId);
        // The result is dropped if the attribute is gone, for example after buildAttributeData
        // loaded another list.
        if (attribute == null) return;
        if (requestCode == Constants.SINGLE_LIST_REQUEST_CODE) {
            SingleChoiceItem choice = data.getParcelableExtra(Constants.LIST_CHOICE);
            if (choice != null) putResolvedAttribute(attribute.getAttributeId(), new ListResolvedAttribute(attribute, choice));
        } else if (requestCode == Constants.MULTI_LIST_REQUEST_CODE) {
            // The returned list replaces the attribute's choices, so its selected flags show the
            // next time the picker opens; items that are not ListChoice are dropped.
            ArrayList<Parcelable> choices = data.getParcelableArrayListExtra(Constants.LIST_CHOICE);
            if (choices != null) {
                ArrayList<ListChoice> selected = new ArrayList<>();
                for (Parcelable choice : choices) {
                    if (choice instanceof ListChoice) selected.add((ListChoice) choice);
                }
                attribute.setChoiceList(selected);
                ArrayList<ListChoice> chosen = selectedChoices(selected);
                // When nothing is selected, null is passed as the data, the same no-value marker
                // that text uses, and the submission skips it.
                putResolvedAttribute(attribute.getAttributeId(), new ListResolvedAttribute(attribute, chosen.isEmpty() ? null : chosen));
            }
        }
    }

    /**
     * The body of a new request or job: the "when" type and every resolved attribute shown for it
     * as {attrib_id, name, value_...}. Dates are "yyyy-MM-dd", times "HH:mm", date-times
     * "yyyy-MM-dd'T'HH:mm:ss" (value_text); counts value_count; list choices value_list (their ids);
     * locations value_location (its id). A chosen job template goes in as "job_template".
     */
    public ServiceRequestSubmission createServiceRequestSubmission() {
        List<JsonObject> attribList = new ArrayList<>();
        for (ResolvedAttribute resolved : resolvedAttributes.values()) {
            Attribute attribute = resolved.getAttribute();
            // Entries without an attribute, without data, or hidden for the current when type are
            // skipped, so values left from another when type are not sent.
            if (attribute == null || resolved.getResolvedData() == null || !attribute.isShown(whenAttribute)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("attrib_id", attribute.getAttributeId());
            item.addProperty("name", attribute.getName());
            addValue(item, attribute, resolved.getResolvedData());
            attribList.add(item);
        }
        // A template is only sent when it appears after the first entry of the list. The first
        // entry, a template absent from the list, or one without a name adds nothing.
        if (selectedJobTemplate != null && selectedJobTemplate.getName() != null
                && jobTemplates != null && jobTemplates.indexOf(selectedJobTemplate) > 0) {
            JsonObject item = new JsonObject();
            item.addProperty("name", "job_template");
            item.addProperty("value_text", selectedJobTemplate.getName());
            attribList.add(item);
        }
        return new ServiceRequestSubmission(whenAttribute, attribList);
    }

    private static void addValue(JsonObject item, Attribute attribute, Object data) {
        // The checks run in this order, and a value is formatted by the first type it matches. For
        // example, a "time" attribute holding 9:05 pm gives "21:05", because HH is the 24-hour
        // clock.
        if (data instanceof Calendar) {
            String pattern = "time".equals(attribute.getType()) ? "HH:mm"
                    : "date_time".equals(attribute.getType()) ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
            // Locale.US keeps the digits fixed whatever the device locale is.
            item.addProperty("value_text", new SimpleDateFormat(pattern, Locale.US).format(((Calendar) data).getTime()));
        } else if (data instanceof Number) {
            item.addProperty("value_count", (Number) data);
        } else if (data instanceof List) {
            JsonArray ids = new JsonArray();
            // Choices with ids 4 and 7 give value_list [4,7]. Elements that are not ListChoice are
            // skipped, so a list holding none sends [].
            for (Object choice : (List<?>) data) {
                if (choice instanceof ListChoice) ids.add(((ListChoice) choice).getId());
            }
            item.add("value_list", ids);
        } else if (data instanceof ListChoice) {
            JsonArray ids = new JsonArray();
            ids.add(((ListChoice) data).getId());
            item.add("value_list", ids);
        } else if (data instanceof StratusLocation) {
            item.addProperty("value_location", ((StratusLocation) data).getId());
        } else if (data instanceof SingleChoiceItem) {
            item.addProperty("value_text", ((SingleChoiceItem) data).getName());
        } else {
            // Anything else, such as a plain String, is sent as its toString.
            item.addProperty("value_text", data.toString());
        }
    }

    /**
     * Keeps the selected choices in their original order; an empty input gives an empty list.
     */
    private static ArrayList<ListChoice> selectedChoices(List<ListChoice> choices) {
        ArrayList<ListChoice> selected = new ArrayList<>();
        for (ListChoice choice : choices) {
            if (choice.isSelected()) selected.add(choice);
        }
        return selected;
    }

    /**
     * A date, time or date-time picked by the requester.
     */
    public static class CalendarResolvedAttribute extends ResolvedAttribute {
        public CalendarResolvedAttribute(Attribute attribute, Calendar calendar) {
            super(attribute, calendar);
        }
    }

    /**
     * One picked choice, or the list of choices picked.
     */
    public static class ListResolvedAttribute extends ResolvedAttribute {
        public ListResolvedAttribute(Attribute attribute, Object choices) {
            super(attribute, choices);
        }
    }

    /**
     * A free text; an empty text counts as no value.
     */
    public static TextResolvedAttribute text(Attribute attribute, String text) {
        // Blank text, including whitespace only, is stored as null data so the submission skips
        // it. Any other text is kept as given, untrimmed.
        TextResolvedAttribute resolved = new TextResolvedAttribute(attribute, text);
        if (text == null || text.trim().isEmpty()) resolved.setResolvedData(null);
        return resolved;
    }
}
