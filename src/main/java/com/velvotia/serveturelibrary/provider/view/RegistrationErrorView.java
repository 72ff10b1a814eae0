package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.LanguageManager;

/**
 * Banner shown above a registration step while some of its fields are invalid; the step shows or
 * hides it.
 */
public class RegistrationErrorView extends TextView {

    public RegistrationErrorView(Context context) {
        super(context);
        init();
    }

    public RegistrationErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setText(LanguageManager.getInstance().getString(R.string.registration_error_message));
    }
}
