/*
 * Each form test puts fields into a DynamicFormHostActivity, taps one, and checks which picker it
 * starts for a result. The picker is built by hand from a parcelled copy of that intent, rows are
 * tapped or inputs edited, and the picker's result is handed back to the host, after which the
 * field's stored value is checked. The multi-level multi-list test builds its picker straight from
 * an intent holding the field.
 */
package com.velvotia.serveturelibrary.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.ProfileLocationActivity;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list and location fields of an editable dynamic form: a tap on the field opens its picker,
 * and the picker's answer lands in the field.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicListFieldsTest {

    /**
     * The display name equals the name; the first test below pairs widget type 0 with the flat
     * picker and 15 with the multi-level one.
     */
    private static SingleListDynamicField singleList(int id, String name, int widgetType, ListChoice... choices) {
        SingleListDynamicField field = new SingleListDynamicField();
        field.setAttributeId(id);
        field.setName(name);
        field.setDisplayName(name);
        field.setWidgetType(widgetType);
        field.setChoiceList(Arrays.asList(choices));
        return field;
    }

    private static DynamicFormHostActivity form(DynamicField... fields) {
        DynamicFormHostActivity host = Robolectric.buildActivity(DynamicFormHostActivity.class).setup().get();
        // The manager gets a mutable copy of the fields and is set after setup, when the
        // fragment's view already exists.
        host.fragment.setDynamicFieldManager(new DynamicFieldManager(host, new ArrayList<>(Arrays.asList(fields)), true));
        return host;
    }

    /** Taps the form's n-th field and returns the picker it asked for. */
    private static ShadowActivity.IntentForResult tapField(DynamicFormHostActivity host, int index) {
        ((ViewGroup) host.fragment.getView()).getChildAt(index).performClick();
        // Field n is taken to be child n of the fragment's root view; the result is null if the
        // tap started no activity for a result.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** The picker's intent as a device hands it over: through a Parcel. */
    private static Intent parcelled(Intent intent) {
        // Writing the intent to a Parcel and reading it back gives the picker a deserialised copy;
        // setDataPosition(0) rewinds before reading, and recycle returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void tapRow(Activity picker, String text) {
        RecyclerView list = picker.findViewById(R.id.rv_multi_list);
        // A RecyclerView creates its rows only in layout, so the list is measured and laid out at
        // a fixed size before its children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches on the exact text of its multi_level_text view; after the click the
            // main looper is drained so the picker's reaction has run before the caller checks it.
            if (text.equals(((TextView) row.findViewById(R.id.multi_level_text)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only rows that fit within the 1920-pixel layout are searched; a text not found there
        // fails the test.
        throw new AssertionError("no row " + text);
    }

    private static void answer(DynamicFormHostActivity host, ShadowActivity.IntentForResult request, Activity picker) {
        // The picker must already be finishing; the host then receives the original request intent
        // with the picker's result code and data, and the looper is drained so the form updates
        // the field.
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flatAndMultiLevelSingleListsTakeTheTappedChoice() {
        // The flat list's choices are Night, day with the true flag, and Evening.
        SingleListDynamicField shift = singleList(7, "gqr_specialties", 0,
                new ListChoice(1, "Night"), new ListChoice(2, "day", true), new ListChoice(3, "Evening"));
        SingleListDynamicField role = singleList(8, "role", 15,
                new ListChoice(21, "Finance|Accountant"), new ListChoice(22, "Finance|Manager"), new ListChoice(23, "Health|Nurse"));
        DynamicFormHostActivity host = form(shift, role);

        ShadowActivity.IntentForResult request = tapField(host, 0);
        assertEquals(DynamicSingleListActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(DynamicSingleListActivity.class, parcelled(request.intent)).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_multi_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The first row shows day, the choice built with the true flag, although it was second in
        // the list.
        assertEquals("day", ((TextView) rows.getChildAt(0).findViewById(R.id.multi_level_text)).getText().toString());
        tapRow(picker, "Night");
        answer(host, request, picker);
        // Tapping Night stores its ID 1 and its name on the field.
        assertEquals(1, shift.getDefaultTypeValue());
        assertEquals("Night", shift.getDisplayTypeValue());

        request = tapField(host, 1);
        assertEquals(DynamicMultiLevelSingleListActivity.class.getName(), request.intent.getComponent().getClassName());
        picker = Robolectric.buildActivity(DynamicMultiLevelSingleListActivity.class, parcelled(request.intent)).setup().get();
        // Names with a bar are shown as levels: tapping Finance opens its second level, so the
        // picker does not finish yet.
        tapRow(picker, "Finance");
        assertFalse(picker.isFinishing());
        tapRow(picker, "Manager");
        answer(host, request, picker);
        // Finance then Manager picks choice 22, while the first field keeps its 1.
        assertEquals(22, role.getDefaultTypeValue());
        assertEquals(1, shift.getDefaultTypeValue());
    }

    @Test
    public void multiLevelMultiListReturnsTheLeavesLeftSelected() {
        MultiListDynamicField skills = new MultiListDynamicField();
        skills.setAttributeId(9);
        // Accountant (31) and Nurse (33) start selected through the true flag.
        skills.setChoiceList(Arrays.asList(new ListChoice(31, "Finance|Accountant", true),
                new ListChoice(32, "Finance|Manager"), new ListChoice(33, "Health|Nurse", true)));
        // The field goes into the field extra and through a Parcel, as the form would send it.
        Intent intent = new Intent().putExtra("field", skills);
        Activity picker = Robolectric.buildActivity(DynamicMultiLevelMultiListActivity.class, parcelled(intent)).setup().get();

        // Finance opens the level, Accountant turns 31 off and Manager turns 32 on, so 33 stays
        // from the start and 32 is added.
        tapRow(picker, "Finance");
        tapRow(picker, "Accountant");
        tapRow(picker, "Manager");
        picker.findViewById(R.id.submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(9, result.getIntExtra("field_id", -1));
        // The result lists 33 first and 32 after it.
        assertEquals(Arrays.asList(33, 32), result.getIntegerArrayListExtra("list_choices"));
    }

    @Test
    public void locationListKeepsTheEditedStatesAndZipCodes() {
        TextDynamicField location = new TextDynamicField();
        location.setAttributeId(1);
        location.setName("location");
        location.setDisplayName("Location");
        // Entries are separated by a bar; the first has five comma parts starting with zip, state
        // and county, and the second only a state code.
        location.setText("62701,IL,167,39.78,-89.65|WI");
        DynamicFormHostActivity host = form(location);

        ShadowActivity.IntentForResult request = tapField(host, 0);
        assertEquals(ProfileLocationActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ProfileLocationActivity.class, parcelled(request.intent)).setup().get();
        LinearLayout rows = picker.findViewById(R.id.ll_profile_locations);
        // There is one row per entry, and the second row shows the full state name for WI.
        assertEquals(2, rows.getChildCount());
        assertEquals("Wisconsin", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_profile_location)).getText().toString());
        // Removing that row leaves only the first entry.
        rows.getChildAt(1).findViewById(R.id.btn_profile_location_remove).performClick();

        Spinner state = picker.findViewById(R.id.sp_location_state);
        List<String> states = new ArrayList<>();
        // The spinner's items are collected so states can be picked by name.
        for (int i = 0; i < state.getCount(); i++) states.add((String) state.getItemAtPosition(i));
        state.setSelection(states.indexOf("New York"));
        ((EditText) picker.findViewById(R.id.et_location_zip)).setText("10001");
        // New York with zip 10001 but no county adds no row, so the count stays 1.
        picker.findViewById(R.id.btn_location_add).performClick();
        assertEquals(1, rows.getChildCount());
        ((EditText) picker.findViewById(R.id.et_location_county)).setText("61");
        // With the county entered the entry is added; the next add, with only Texas picked, gives
        // a state-only entry.
        picker.findViewById(R.id.btn_location_add).performClick();
        state.setSelection(states.indexOf("Texas"));
        picker.findViewById(R.id.btn_location_add).performClick();
        picker.findViewById(R.id.submit).performClick();

        answer(host, request, picker);
        // The saved text keeps the untouched first entry as it was, then 10001,NY,61 and TX, each
        // after a bar.
        assertEquals("62701,IL,167,39.78,-89.65|10001,NY,61|TX", location.getText());
    }
}
