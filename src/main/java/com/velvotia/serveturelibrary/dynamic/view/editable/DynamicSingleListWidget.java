/*
 * Implements the single-choice list widget, which shows the field's name and its chosen values as
 * one comma-separated string. When the widget is editable, a click opens a selection activity,
 * passing it the parcelled field and an alphabetical-order flag. The result comes back through
 * onActivityResult from ActivityResultExpecting, which stores the choice, redraws the value text,
 * asks the callback to show child fields and then notifies changeListener.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.util.ViewUtil;

public class DynamicSingleListWidget extends DynamicWidgetView<SingleListDynamicField> implements View.OnClickListener , ActivityResultExpecting {
    private TextView nameTv;
    private TextView valueTv;

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    public static final int REQUEST_CODE = 137;

    public DynamicSingleListWidget(Context context, SingleListDynamicField field, boolean editable, int layoutId) {
        super(context, field, editable, layoutId);
    }

    @Override
    protected View createView(int layoutId) {
        // Unlike the text widget, this widget inflates the layout id passed in.
        View view = inflate(getContext(), layoutId, null);

        nameTv = view.findViewById(R.id.dynamic_field_name);
        valueTv = view.findViewById(R.id.dynamic_field_value);
        errorText = (TextView) view.findViewById(R.id.tv_error);

        // Only editable widgets get the touch background and the click handler that opens the
        // chooser.
        if (isEditable()) {
            setClickable(true);
            setOnClickListener(this);
        }

        nameTv.setText(getDynamicField().getDisplayName());

        setTextValue();
        return view;
    }

    /**
     * A value longer than 30 characters moves below the name, and the name stops being vertically
     * centred. For example, a 35-character value goes below the name, while a 20-character value
     * sits to the right of it. The value view's params are cast the same way, so both views must
     * sit in a RelativeLayout.
     */
    private void setTextValue() {
        String valueStr =  ViewUtil.createCommaSeparatedString(getDynamicField().getChoiceList());
        if (nameTv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueTv.getLayoutParams();
            if(valueStr.length() > 30) {
                // Each branch removes the rule the other branch adds, because the same params
                // objects keep their rules across calls after each new selection.
                nameLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                valueLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
                valueLayoutParams.addRule(RelativeLayout.BELOW, R.id.dynamic_field_name);
            } else {
                nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                valueLayoutParams.removeRule(RelativeLayout.BELOW);
                valueLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.dynamic_field_name);
            }
        }
        valueTv.setText(valueStr);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // widget type 15 is the multi-level list
        if(getDynamicField().getWidgetType() == 15) {
            intent = new Intent(getContext(), DynamicMultiLevelSingleListActivity.class);
        } else {
            intent = new Intent(getContext(), DynamicSingleListActivity.class);
        }

        // The whole field is sent as a Parcelable extra, and the chooser must return its attribute
        // id as "field_id" for onActivityResult to accept the result.
        intent.putExtra("field", getDynamicField());
        intent.putExtra("alphabetical_order", isAlphabeticalOrder());

        startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean isAlphabeticalOrder() {
        // Only this exact field name asks the chooser for alphabetical order; all other fields
        // pass false.
        return getDynamicField().getName().equals("gqr_specialties");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, final DynamicField.ShowChildrenCallback showChildrenCallback) {
        // Cancelled or failed results, and other request codes, leave the field untouched.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int fieldId = data.getIntExtra("field_id", -1);
            // Every list widget uses request code 137, so the attribute id check makes sure only
            // the widget that opened the chooser takes the result. A missing id reads as -1.
            if(fieldId == getDynamicField().getAttributeId()) {
                // If "list_choice" is missing, the selection falls back to 0.
                int selectedValue = data.getIntExtra("list_choice", 0);
                getDynamicField().setSelection(selectedValue);
                // The text is redrawn before the callback runs, so the new value is already on
                // screen when the child fields are added.
                setTextValue();
                //always fetch children
                showChildrenCallback.showChildren(getDynamicField().getAttributeId(), getDynamicField().isFilled());

                if(changeListener != null) {
                    changeListener.dynamicFieldChanged(getDynamicField());
                }
            }
        }
    }
}
