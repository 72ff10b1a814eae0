/*
 * Exercises the rules of dynamic form fields without any screen: validation through
 * DynamicFieldManager, the value round trip of a single-list field, and change tracking in
 * EditProfileDynamicFieldController. Each manager gets a null host and the same field list, so
 * changes made to those field objects show up in the next manager built.
 */
package com.velvotia.serveturelibrary.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CurrencyDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.provider.model.EditProfileDynamicFieldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicFieldRulesTest {

    @Test
    public void requiredEmptyFieldAndOutOfRangeAmountAreErrorsUnlessFilteredOut() {
        TextDynamicField bio = new TextDynamicField();
        bio.setName("biography");
        bio.setRequired(true);
        CurrencyDynamicField rate = new CurrencyDynamicField();
        rate.setName("rate");
        rate.setMinAmount(10.0);
        rate.setMaxAmount(50.0);
        rate.setData(60.0);
        List<DynamicField> fields = new ArrayList<>(Arrays.asList(bio, rate));

        // Both fields fail at first: the required text is empty and 60 lies above the range of 10
        // to 50.
        assertTrue(new DynamicFieldManager(null, fields, true).hasDynamicFieldError());
        rate.setData(20.0);
        // At 20 the amount is in range, but the empty required biography alone still counts as an
        // error.
        assertTrue(new DynamicFieldManager(null, fields, true).hasDynamicFieldError());
        // Returning biography from filterDynamicFields drops that field, leaving only rate, so
        // there is no error and a single field.
        DynamicFieldManager withoutBio = new DynamicFieldManager(null, fields, true) {
            @Override
            public String[] filterDynamicFields() {
                return new String[]{"biography"};
            }
        };
        assertFalse(withoutBio.hasDynamicFieldError());
        assertEquals(1, withoutBio.getDynamicFields().size());
        bio.setText("Forklift driver");
        // With text in the biography and 20 within range, an unfiltered manager finds no error.
        assertFalse(new DynamicFieldManager(null, fields, true).hasDynamicFieldError());
    }

    @Test
    public void singleListSelectionRoundTripsThroughItsResolvedValue() {
        SingleListDynamicField shift = new SingleListDynamicField();
        shift.setAttributeId(7);
        shift.setName("shift");
        shift.setChoiceList(Arrays.asList(new ListChoice(1, "Day", true), new ListChoice(2, "Night")));
        shift.setSelection(2);

        // getDefaultTypeValue gives the selected choice ID and getDisplayTypeValue its name, here
        // 2 and Night.
        assertEquals(2, shift.getDefaultTypeValue());
        assertEquals("Night", shift.getDisplayTypeValue());
        SingleListDynamicField copy = new SingleListDynamicField();
        copy.setChoiceList(Arrays.asList(new ListChoice(1, "Day", true), new ListChoice(2, "Night")));
        // update takes the original's resolved value; the copy has the same choices, then compares
        // equal and has ID 2 selected.
        copy.update(shift.getResolvedValue());
        assertEquals(shift, copy);
        assertEquals(2, copy.getDefaultTypeValue());
        // clear removes the selection, so the field is no longer filled.
        copy.clear();
        assertFalse(copy.isFilled());
    }

    @Test
    public void onlyFieldsChangedSinceEditingBeganCountAsChanged() {
        TextDynamicField bio = new TextDynamicField();
        bio.setName("biography");
        bio.setText("Forklift driver");
        TextDynamicField phone = new TextDynamicField();
        phone.setName("work_phone");
        EditProfileDynamicFieldController controller = new EditProfileDynamicFieldController();
        // saveInitialFields records the values as they are now: bio with its text and phone empty.
        controller.saveInitialFields(Arrays.asList(bio, phone));

        // Only phone is edited afterwards, so it alone reports a change.
        phone.setText("555-0100");
        assertFalse(controller.fieldChanged(bio));
        assertTrue(controller.fieldChanged(phone));
    }
}
