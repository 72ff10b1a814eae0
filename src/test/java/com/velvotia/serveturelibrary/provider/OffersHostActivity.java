/*
 * A minimal activity that hosts AvailableSessionsFragment in the content view and acts as its
 * listener. Each item the fragment asks to open is recorded in opened for tests to check, and
 * restart requests do nothing.
 */
package com.velvotia.serveturelibrary.provider;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the available (offers and interests) tab as the worker's home shell does.
 */
public class OffersHostActivity extends AppCompatActivity implements AvailableSessionsFragment.AvailableSessionInteractionListener {

    /**
     * Package-private, so tests in this package can read which items were opened, in order.
     */
    final List<AvailableListItem> opened = new ArrayList<>();
    AvailableSessionsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fragment's views inflate with the app theme.
        setTheme(com.velvotia.kellynow.R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        fragment = new AvailableSessionsFragment();
        // commitNow runs the add at once, so the fragment is attached when the activity's setup
        // returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void startJobDetailsActivity(AvailableListItem request) {
        opened.add(request);
    }

    /**
     * Restart requests are ignored, so a test keeps the same activity.
     */
    @Override
    public void restartApp() {
    }
}
