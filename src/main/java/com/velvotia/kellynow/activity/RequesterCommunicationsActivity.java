/*
 * Shows the requester's communication settings, a silence-notifications spinner and a save button,
 * and forwards every user action to RequesterCommunicationsActivityPresenter. onCreate creates the
 * presenter before inflating the layout, then wires back navigation, save and spinner selection to
 * it. The spinner's adapter and starting position also come from the presenter.
 */
package com.velvotia.kellynow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.serveturelibrary.requester.presenter.RequesterCommunicationsActivityPresenter;
import com.velvotia.serveturelibrary.requester.screen.IRequesterCommunicationsScreen;
import com.velvotia.serveturelibrary.util.LanguageManager;

public class RequesterCommunicationsActivity extends BaseActivity implements IRequesterCommunicationsScreen {

    private Spinner silenceSpinner;

    RequesterCommunicationsActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this activity as its IRequesterCommunicationsScreen, and it must
        // exist before the listeners and spinner setup below call into it.
        presenter = new RequesterCommunicationsActivityPresenter(this);
        setContentView(R.layout.activity_requester_communication);
        TextView silenceNotificationtitle = (TextView)findViewById(R.id.silence_notifications_title);
        silenceNotificationtitle.setText(LanguageManager.getInstance().getString("preferred_contact_silence_notifications"));

        // The toolbar is looked up with the Intercom library's resource id, so the layout must
        // give this view that id.
        Toolbar mToolbar = findViewById(io.intercom.android.R.id.toolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateBack();
            }
        });

        Button apply = (Button)findViewById(R.id.communications_save);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.saveCommunicationPreference();
            }
        });

        silenceSpinner = findViewById(R.id.silence_spinner);
        silenceSpinner.setAdapter(presenter.initSilenceSpinnerAdapter(R.layout.support_simple_spinner_dropdown_item));
        silenceSpinner.setSelection(presenter.getDefaultSelection());


        silenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed, so it must index the same list the presenter built
                // the adapter from.
                presenter.silenceSpinnerClicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }

        });

        mToolbar.setTitle(LanguageManager.getInstance().getString("communications_title"));

    }

    /**
     * Both loading-bar callbacks throw UnsupportedOperationException, so the presenter must not
     * call them for this screen.
     */
    @Override
    public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }

}
