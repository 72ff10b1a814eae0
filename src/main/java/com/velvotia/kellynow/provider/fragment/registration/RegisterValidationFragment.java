/*
 * Base fragment that recolors form views carrying the "validation" tag. Views whose ids are
 * reported as errors turn red, recolorValidationViews restores the normal colors, and a focus
 * listener resets an edit field's color when it gains focus. Colors are read and listeners
 * attached in onActivityCreated, so subclasses must call super there before calling
 * setErrorStates. Every lookup searches under getView(), so the fragment's view has to exist
 * first.
 */
package com.velvotia.kellynow.provider.fragment.registration;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.util.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RegisterValidationFragment extends Fragment implements View.OnFocusChangeListener {
    protected int textColor;
    protected int errorColor;
    protected ColorStateList editTextHintColor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both colors are resolved once here and stay 0 until this runs.
        textColor = getResources().getColor(R.color.text_secondary);
        errorColor = getResources().getColor(R.color.status_red);

        addFocusChangeListenerToValidationViews();
    }

    /**
     * Compares every tagged view with every error id. A view is recolored only when its id is in
     * the list.
     */
    protected void setErrorStates(List<Integer> errors) {
        List<View> validationViews = ViewUtil.getViewsByTag((ViewGroup) getView(), "validation");

        for (View view : validationViews) {
            for (int id : errors) {
                if (view.getId() == id) {
                    // EditText is tested before TextView because EditText is a TextView subclass;
                    // this branch is the only one that also recolors the hint.
                    if (view instanceof EditText) {
                        ((EditText) view).setHintTextColor(errorColor);
                        ((EditText) view).setTextColor(errorColor);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setTextColor(errorColor);
                    } else if (view instanceof CircleImageView) {
                        ((CircleImageView) view).setBorderColor(Color.RED);
                    }
                }
            }
        }
    }

    /**
     * Resets every tagged view whether or not it was marked; EditTexts match the TextView check
     * and get the normal text color.
     */
    protected void recolorValidationViews() {
        List<View> validationViews = ViewUtil.getViewsByTag((ViewGroup) getView(), "validation");

        for (View view : validationViews) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            // Image borders go back to white, the opposite of the red set in setErrorStates.
            if (view instanceof CircleImageView) {
                ((CircleImageView) view).setBorderColor(Color.WHITE);
            }
        }
    }

    protected void addFocusChangeListenerToValidationViews() {
        List<View> validationViews = ViewUtil.getViewsByTag((ViewGroup) getView(), "validation");

        for (View view : validationViews) {
            // Only EditTexts get the focus listener, so other tagged views keep their error color
            // until recolorValidationViews runs.
            if (view instanceof EditText) {
                ((EditText) view).setOnFocusChangeListener(this);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // An EditText passes both checks and has its text and hint reset together; losing focus
        // changes nothing.
        if (v instanceof TextView && hasFocus) {
            ((TextView) v).setTextColor(textColor);
        }
        if (v instanceof EditText && hasFocus) {
            ((EditText) v).setHintTextColor(editTextHintColor);
        }
    }
}
