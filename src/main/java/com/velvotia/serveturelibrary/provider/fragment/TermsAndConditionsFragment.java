/*
 * Shows the terms text held by RegisterPresenter's companion, rendered from HTML, under an accept
 * button with a localized label and the primary color. Tapping accept calls sendRegistration on
 * the IRegisterScreen given through attachScreen. Until one is attached, the tap does nothing.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen;
import com.velvotia.serveturelibrary.common.registration.RegisterPresenter;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

/**
 * Last registration step when the marketplace has terms and conditions: shows them, and accepting
 * them sends the registration.
 */
public class TermsAndConditionsFragment extends Fragment {

    private IRegisterScreen screen;

    public void attachScreen(IRegisterScreen screen) {
        this.screen = screen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        TextView terms = view.findViewById(R.id.tv_terms);
        String text = RegisterPresenter.Companion.getTermsAndConditions();
        // A missing text shows as an empty view. Legacy mode separates block-level HTML elements
        // with blank lines.
        terms.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));

        Button accept = view.findViewById(R.id.btn_accept);
        accept.setText(LanguageManager.getInstance().getString("terms_accept_button"));
        // The color is read each time the view is created, so it follows the current primary
        // color.
        accept.setBackgroundColor(ColorUtil.getPrimaryColor());
        accept.setOnClickListener(v -> {
            if (screen != null) screen.sendRegistration();
        });
        return view;
    }
}
