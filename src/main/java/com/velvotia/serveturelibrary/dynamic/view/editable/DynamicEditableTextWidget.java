/*
 * Implements the editable text widget, which always inflates the same edit-text layout whatever
 * layout id it is given. It shows the field's display name and stored text and sets the input type
 * from the read-only flag and the maximum length. It copies each non-empty edit, trimmed, into the
 * TextDynamicField and then notifies changeListener.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;

public class DynamicEditableTextWidget extends DynamicWidgetView<TextDynamicField> {

    public DynamicEditableTextWidget(Context context, TextDynamicField dynamicField, boolean editable, int layoutId) {
        super(context, dynamicField, editable, layoutId);
    }

    @Override
    protected View createView(int layoutId) {
        View view = inflate(getContext(), R.layout.dynamic_edit_text, null);

        final EditText editText = view.findViewById(R.id.dynamic_edit_text);
        final TextView displayName = view.findViewById(R.id.dynamic_field_name);
        // The inherited errorText is assigned here so that setErrorState can show messages under
        // this input.
        errorText = (TextView) view.findViewById(R.id.tv_error);

        displayName.setText(getDynamicField().getDisplayName());

        // When the display name is empty the label is hidden, so the input takes the place of the
        // label.
        if(getDynamicField().getDisplayName().equalsIgnoreCase("")){
            displayName.setVisibility(GONE);
        }

        // Null or empty stored text leaves the EditText showing its layout's default content.
        if (getDynamicField().getText() != null && !getDynamicField().getText().isEmpty()) {
            editText.setText(getDynamicField().getText());
        }

        // TYPE_NULL stops the soft keyboard from opening for read-only fields.
        editText.setInputType(getDynamicField().isReadOnly() ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT);

        // Fields that allow more than 1000 characters get multi-line text input with three visible
        // lines, and this input type replaces the one chosen just above.
        if (getDynamicField().getMaxLength() > 1000) {
            editText.setMaxLines(3);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is copied, so deleting every character leaves the field's
                // stored text as it was. Trimming means typing " abc " stores "abc".
                if(s != null && !s.toString().isEmpty()) {
                    getDynamicField().setText(s.toString().trim());
                    if (changeListener != null) {
                        changeListener.dynamicFieldChanged(getDynamicField());
                    }
                }
            }
        });

        return view;
    }

}
