/*
 * A RelativeLayout showing an icon, an address name, an address line and a contact button,
 * inflated from provider_job_address_view. Every constructor runs init, so the child views exist
 * before any setter is called. Callers then fill in text and attach click listeners through the
 * public setters.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class ProviderJobAddressView extends RelativeLayout {

    private ImageView icon;
    private TextView addressName;
    private TextView address;
    private Button contactButton;

    public ProviderJobAddressView(Context context) {
        super(context);
        init();
    }

    public ProviderJobAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderJobAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init () {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout root's own layout attributes are not applied;
        // addView then attaches it with RelativeLayout's default wrap-content parameters.
        View view = inflater.inflate (R.layout.provider_job_address_view, null);

        icon = view.findViewById(R.id.provider_job_address_icon);
        addressName = view.findViewById(R.id.provider_job_address_name);
        address = view.findViewById(R.id.provider_job_address_address);
        contactButton = view.findViewById(R.id.provider_job_address_contact);
        // The label comes from LanguageManager, and the button background and address text take
        // the primary color, all set once here.
        contactButton.setText(LanguageManager.getInstance().getString(R.string.contact_button));

        contactButton.setBackgroundColor(ColorUtil.getPrimaryColor());
        address.setTextColor(ColorUtil.getPrimaryColor());

        addView(view);
    }

    /**
     * false uses GONE, so the hidden address also gives up its space.
     */
    public void showAddress (boolean visibility) {
        address.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setAddressName (String name) {
        addressName.setText(name);
    }

    public void setAddress (String address_) {
        address.setText(address_);
    }

    public void setContactButtonClickListener(View.OnClickListener clickListener) {
        contactButton.setOnClickListener(clickListener);
    }

    /**
     * Takes a View visibility constant directly, unlike the boolean in showAddress.
     */
    public void setContactButtonVisibility(int visibility) {
        contactButton.setVisibility(visibility);
    }

    private void checkAddressNameForDuplicate() {
        String name = addressName.getText().toString().trim();
        String addressValue = address.getText().toString().trim();

        if (addressValue.contains(name)) {
            addressName.setVisibility(GONE);
        }
    }

    public void setIconOnLongClickListener(View.OnLongClickListener listener) {
        icon.setOnLongClickListener(listener);
    }
}
