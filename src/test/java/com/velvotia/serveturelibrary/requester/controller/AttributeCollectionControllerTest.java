/*
 * Drives AttributeCollectionController with attributes built in code and checks the
 * ServiceRequestSubmission it produces. The tests cover which resolved values are carried for a
 * given when type, that blank text resolves to no value, and that multi-list picker results keep
 * only the selected choices.
 */
package com.velvotia.serveturelibrary.requester.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.TypeFlags;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.CountResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission;
import com.velvotia.serveturelibrary.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributeCollectionControllerTest {

    /**
     * shownWhen and required fill the first two TypeFlags fields; the other two are always true
     * here.
     */
    private static Attribute attribute(int id, String name, String type, int shownWhen, boolean required) {
        Attribute attribute = new Attribute();
        attribute.setAttributeId(id);
        attribute.setName(name);
        attribute.setType(type);
        attribute.setTypeFlags(new TypeFlags(shownWhen, required, true, true));
        return attribute;
    }

    private static JsonObject item(ServiceRequestSubmission submission, String name) {
        for (JsonObject item : submission.getAttribList()) {
            // Returns the first item whose name matches; null means the submission left the
            // attribute out, which the assertions rely on.
            if (item.get("name").getAsString().equals(name)) return item;
        }
        return null;
    }

    @Test
    public void submissionCarriesOnlyTheValuesShownForTheWhenType() {
        AttributeCollectionController controller = new AttributeCollectionController(RuntimeEnvironment.getApplication());
        Attribute workers = attribute(-5, "number_of_workers", "count", 4, true);
        // The default count is what gets submitted when no value is resolved for this attribute.
        workers.setDefaultCount(2);
        Attribute nowOnly = attribute(9, "notes", "text", 2, false);
        controller.buildAttributeData(new ArrayList<>(Arrays.asList(nowOnly, workers)));
        // The value is resolved before any when type is set; it is kept and only filtered when a
        // submission is built.
        controller.putResolvedAttribute(9, AttributeCollectionController.text(nowOnly, "gate B"));

        // With when type 3, only the attribute built with shownWhen 4 is carried, with its default
        // count 2, and notes is left out.
        controller.setWhenAttribute(3);
        ServiceRequestSubmission jobs = controller.createServiceRequestSubmission();
        assertEquals(3, jobs.getWhenType());
        assertEquals(2, item(jobs, "number_of_workers").get("value_count").getAsInt());
        assertEquals(null, item(jobs, "notes"));
        assertEquals(Arrays.asList(workers), controller.getShownAttributes());

        // When type 2 reverses this: notes, built with shownWhen 2, carries gate B and the workers
        // count is left out.
        controller.setWhenAttribute(2);
        ServiceRequestSubmission now = controller.createServiceRequestSubmission();
        assertEquals("gate B", item(now, "notes").get("value_text").getAsString());
        assertEquals(null, item(now, "number_of_workers"));
        // The required list still holds only the workers attribute, the one built with required
        // true.
        assertEquals(Arrays.asList(workers), controller.getRequiredAttributes());
    }

    @Test
    public void blankTextAndCancelledPickersLeaveNoValue() {
        AttributeCollectionController controller = new AttributeCollectionController(RuntimeEnvironment.getApplication());
        Attribute notes = attribute(9, "notes", "text", 0, true);
        Attribute skills = attribute(2, "skills", "multi_list", 0, false);
        skills.setChoiceList(new ArrayList<>(Arrays.asList(new ListChoice(11, "Forklift"), new ListChoice(12, "Warehouse"))));
        controller.buildAttributeData(new ArrayList<>(Arrays.asList(notes, skills)));
        // Three spaces resolve to null data, the same as no text.
        controller.putResolvedAttribute(9, AttributeCollectionController.text(notes, "   "));
        assertEquals(null, controller.getResolvedAttributes().get(9).getResolvedData());

        // The picker is started for skills with MULTI_LIST_REQUEST_CODE, and the results below are
        // delivered for that attribute.
        controller.startActivityForAttribute(new Intent(), Constants.MULTI_LIST_REQUEST_CODE, skills);
        controller.onActivityResult(Constants.MULTI_LIST_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        // A cancelled picker adds no entry for id 2 at all.
        assertFalse(controller.getResolvedAttributes().containsKey(2));

        // Only the choice built with true as its third argument, Warehouse with id 12, is kept.
        ArrayList<ListChoice> picked = new ArrayList<>(Arrays.asList(new ListChoice(11, "Forklift", false), new ListChoice(12, "Warehouse", true)));
        controller.onActivityResult(Constants.MULTI_LIST_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Constants.LIST_CHOICE, picked));
        List<?> value = (List<?>) controller.getResolvedAttributes().get(2).getResolvedData();
        assertEquals(1, value.size());
        assertEquals(12, ((ListChoice) value.get(0)).getId());
        // The submitted value_list holds 12, the id of the kept choice.
        assertTrue(item(controller.createServiceRequestSubmission(), "skills").get("value_list").getAsJsonArray().contains(new com.google.gson.JsonPrimitive(12)));
    }
}
