/*
 * A FrameLayout shows one DynamicField model and builds its single child view through the
 * subclass's createView. The constructor stores the field, the editable flag and the layout id,
 * and then calls init. refreshView removes the child and builds it again with the same layout id.
 * Subclasses assign errorText and fire changeListener from the views they build. Activity launches
 * are sent through the attached DynamicFieldFragment, so setDynamicFieldFragment must be called
 * before any launch.
 */
package com.velvotia.serveturelibrary.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.util.LanguageManager;

/**
 * Base for field widgets; the child view is built from the constructor, through createView, and
 * built again by refreshView.
 */
public abstract class DynamicWidgetView<T extends DynamicField> extends FrameLayout {
    protected DynamicFieldChangeListener changeListener;
    private T dynamicField;
    private boolean editable;
    private int layoutId;
    protected TextView errorText;

    private DynamicFieldFragment dynamicFieldFragment;

    /**
     * The fields are assigned before init because the subclass's createView already calls
     * getDynamicField and isEditable from inside this constructor. Subclass field initializers run
     * only after it returns, so a field that createView sets must not have an initializer in the
     * subclass.
     */
    public DynamicWidgetView(Context context, T dynamicField, boolean editable, int layoutId) {
        super(context);
        this.dynamicField = dynamicField;
        this.editable = editable;
        this.layoutId = layoutId;
        init(layoutId);
    }

    public void setDynamicFieldChangeListener(DynamicFieldChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Each call adds one more child, so any rebuild has to clear the old child first, as
     * refreshView does.
     */
    private void init(int layoutId) {
        View view = createView(layoutId);
        addView(view);
    }

    protected abstract View createView(int layoutId);

    public void setDynamicFieldFragment(DynamicFieldFragment dynamicFieldFragment) {
        this.dynamicFieldFragment = dynamicFieldFragment;
    }

    public T getDynamicField() {
        return dynamicField;
    }

    public void setDynamicField(T dynamicField) {
        this.dynamicField = dynamicField;
    }

    /**
     * The launch goes through the parent fragment when there is one, so that fragment's
     * onActivityResult receives the result; otherwise the field fragment itself receives it.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(dynamicFieldFragment.getParentFragment() != null)
            dynamicFieldFragment.getParentFragment().startActivityForResult(intent, requestCode);
        else
            dynamicFieldFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Any non-null child attribute value counts as having children, whatever it contains.
     */
    public boolean hasChildElements() {
        return dynamicField.getChildAttribs() != null;
    }

    @Override
    public void setClickable(boolean clickable) {
        // The theme's selectableItemBackground gives the touch feedback. The TypedArray is
        // recycled as soon as the drawable has been read, and turning clicking off clears the
        // background again.
        if (clickable) {
            int[] attribs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().obtainStyledAttributes(attribs);
            Drawable backgroundDrawable = typedArray.getDrawable(0);
            typedArray.recycle();
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackgroundDrawable(null);
        }
        super.setClickable(clickable);
    }

    public boolean isDisplay() {
        return getDynamicField().isDisplay();
    }

    /**
     * Because createView runs again, errorText and any view references the subclass holds are
     * replaced by those of the new child.
     */
    public void refreshView() {
        removeAllViews();
        init(layoutId);
    }

    /**
     * This does nothing if the subclass's layout set no errorText. A null or empty message falls
     * back to the localized general error string.
     */
    public void setErrorState(boolean error, String errorText) {
        if(this.errorText != null){
            if(error) {
                if(errorText != null && !errorText.isEmpty()) {
                    this.errorText.setText(errorText);
                } else {
                    this.errorText.setText(LanguageManager.getInstance().getString(R.string.dynamic_widget_general_error));
                }

                this.errorText.setVisibility(VISIBLE);
            } else  {
                this.errorText.setVisibility(GONE);
            }

        }
    }

}
