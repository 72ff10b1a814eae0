/*
 * Turns the fields of a DynamicFieldManager into a vertical stack of widgets, and routes the file
 * picker and other activity results back to them. showFields rebuilds the widgets when the view,
 * the manager or the margins change. It does nothing until both the view and the manager exist, so
 * the setters may be called before or after onCreateView. Upload widgets call back through
 * addFile, removeFile and showFile. addFile remembers which widget asked, and onActivityResult
 * hands the picked file to that widget and to the listener. showErrors, the file callbacks and
 * result forwarding all read the widgets list.
 */
package com.velvotia.serveturelibrary.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CurrencyDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.FileUploadDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicTextWidget;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicCurrencyWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicDecimalEditWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicEditableTextWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicFileUploadWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicLocationListWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicSingleListWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicSliderWidget;
import com.velvotia.serveturelibrary.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fields of a DynamicFieldManager as widgets, editable or read-only as the manager says,
 * and hands activity results and file picks on to the widgets and the listener.
 */
public class DynamicFieldFragment extends Fragment implements DynamicFileUploadWidget.FileUploadClickListner {
    /**
     * Request code that marks file-picker results, so they are kept apart from the requests the
     * widgets start themselves.
     */
    public static final int FILE_REQUEST_CODE = 138;

    private DynamicFieldManager dynamicFieldManager;
    private DynamicFragmentListener listener;
    private LinearLayout container;
    /**
     * Holds the views in container, in field order; each showFields clears and refills it.
     */
    private final List<DynamicWidgetView<?>> widgets = new ArrayList<>();
    /**
     * The upload widget waiting on the picker, set in addFile and cleared when the file result
     * arrives.
     */
    private DynamicFileUploadWidget pendingFileWidget;
    /**
     * Stored in dp and converted to pixels only when the widgets are laid out.
     */
    private int marginHorizontal, marginVertical;

    public interface DynamicFragmentListener {
        void setUriItem(Uri uri, String mime, int loadingId);
        void getS3AbsoluteUrl(String s3Key);
        void showMessage(String message);
        void removeFile(int id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (LinearLayout) inflater.inflate(R.layout.fragment_dynamic_field, parent, false);
        showFields();
        return container;
    }

    public void setDynamicFieldManager(DynamicFieldManager dynamicFieldManager) {
        this.dynamicFieldManager = dynamicFieldManager;
        showFields();
    }

    /** Margins in dp around each field's widget, left/right and top/bottom. */
    public void setMargins(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        showFields();
    }

    public DynamicFieldManager getDynamicFieldManager() {
        return dynamicFieldManager;
    }

    public void setListener(DynamicFragmentListener listener) {
        this.listener = listener;
    }

    private void showFields() {
        // The view comes from onCreateView and the manager from its setter, in either order;
        // whichever arrives second draws the fields.
        if (container == null || dynamicFieldManager == null) return;
        container.removeAllViews();
        widgets.clear();
        for (DynamicField field : dynamicFieldManager.getDynamicFields()) {
            // Hidden fields get no widget, so showErrors and the file callbacks never see them.
            if (!field.isDisplay()) continue;
            DynamicWidgetView<?> widget = createWidget(field, dynamicFieldManager.isEditable());
            widget.setDynamicFieldFragment(this);
            widgets.add(widget);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float density = getResources().getDisplayMetrics().density;
            // Example: 16 dp on a screen of density 2.0 becomes 32 px on each side; the cast drops
            // any fraction.
            params.setMargins((int) (marginHorizontal * density), (int) (marginVertical * density), (int) (marginHorizontal * density), (int) (marginVertical * density));
            container.addView(widget, params);
        }
    }

    private DynamicWidgetView<?> createWidget(DynamicField field, boolean editable) {
        // Upload fields get their own widget whether or not the form is editable, and this
        // fragment receives their clicks.
        if (field instanceof FileUploadDynamicField)
            return new DynamicFileUploadWidget(getContext(), (FileUploadDynamicField) field, editable, R.layout.dynamic_file_upload, this);
        if (editable) {
            if (field instanceof SingleListDynamicField)
                return new DynamicSingleListWidget(getContext(), (SingleListDynamicField) field, true, R.layout.dynamic_field_list);
            // The location check comes before the general text check, so a text field with the
            // location name gets the list widget even when it is not read-only.
            if (field instanceof TextDynamicField && Constants.LOCATION_ATTRIBUTE_NAME.equals(field.getName()))
                return new DynamicLocationListWidget(getContext(), (TextDynamicField) field, true, R.layout.dynamic_field_list);
            if (field instanceof TextDynamicField && !((TextDynamicField) field).isReadOnly())
                return new DynamicEditableTextWidget(getContext(), (TextDynamicField) field, true, R.layout.dynamic_edit_text);
            if (field instanceof CountDynamicField)
                return new DynamicSliderWidget(getContext(), (CountDynamicField) field, true, R.layout.dynamic_field_slider);
            // CurrencyDynamicField extends DecimalDynamicField, so this check must stay ahead of
            // the decimal one; otherwise currency fields would get the decimal widget.
            if (field instanceof CurrencyDynamicField)
                return new DynamicCurrencyWidget(getContext(), (CurrencyDynamicField) field, true, R.layout.dynamic_field_currency);
            if (field instanceof DecimalDynamicField)
                return new DynamicDecimalEditWidget(getContext(), (DecimalDynamicField) field, true, R.layout.dynamic_field_decimal);
        }
        // Any field not matched above, and any non-upload field of a read-only form, is shown as
        // text of its display value.
        return new DynamicTextWidget(getContext(), field, editable, String.valueOf(field.getDisplayTypeValue()), R.layout.dynamic_field_text);
    }

    /** Marks each widget whose field fails the manager's rules; true when none does. */
    public boolean showErrors() {
        boolean valid = true;
        // The loop does not stop at the first error, so every failing widget is marked at once,
        // and a passing widget has its error state reset.
        for (DynamicWidgetView<?> widget : widgets) {
            boolean error = DynamicFieldManager.hasError(widget.getDynamicField());
            widget.setErrorState(error, null);
            valid &= !error;
        }
        return valid;
    }

    @Override
    public void addFile(int widgetId, int attributeId) {
        // widgetId is compared with each widget's hashCode to find the widget that raised the
        // click.
        for (DynamicWidgetView<?> widget : widgets)
            if (widget.hashCode() == widgetId) pendingFileWidget = (DynamicFileUploadWidget) widget;
        // Any MIME type is accepted, limited to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    @Override
    public void removeFile(int widgetId) {
        for (DynamicWidgetView<?> widget : widgets) {
            // The field is cleared and the widget updated, and then the listener gets the
            // attribute id so it can drop the stored file.
            if (widget.hashCode() == widgetId) {
                widget.getDynamicField().clear();
                ((DynamicFileUploadWidget) widget).deleteFile();
                if (listener != null) listener.removeFile(widget.getDynamicField().getAttributeId());
            }
        }
    }

    @Override
    public void showFile(String s3Key) {
        if (listener != null) listener.getS3AbsoluteUrl(s3Key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST_CODE) {
            // A cancelled pick, or a result without a URI, changes nothing.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && pendingFileWidget != null) {
                FileUploadDynamicField field = pendingFileWidget.getDynamicField();
                field.setUri(data.getData());
                pendingFileWidget.selectFile();
                // The MIME type comes from the content resolver for the picked URI and can be null
                // when it is unknown.
                if (listener != null) listener.setUriItem(data.getData(), requireContext().getContentResolver().getType(data.getData()), field.getAttributeId());
            }
            // Cleared on every file result, successful or not, so a later pick cannot land on a
            // widget from an earlier request.
            pendingFileWidget = null;
            return;
        }
        if (data == null) return;
        // Every other result goes to each result-expecting widget along with its request code. A
        // copy is iterated, so a change to widgets during a callback does not disturb the loop.
        for (DynamicWidgetView<?> widget : new ArrayList<>(widgets)) {
            // The children callback passed here does nothing.
            if (widget instanceof ActivityResultExpecting)
                ((ActivityResultExpecting) widget).onActivityResult(requestCode, resultCode, data, (attributeId, isFilled) -> { });
        }
    }
}
