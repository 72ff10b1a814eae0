/*
 * Gives tests a real activity holding a DynamicFieldFragment made in onCreate; tests reach it
 * through the package-private fragment field to set a DynamicFieldManager and read its view.
 */
package com.velvotia.serveturelibrary.dynamic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;

/**
 * Hosts an editable dynamic form as the edit-profile and registration screens do.
 */
public class DynamicFormHostActivity extends AppCompatActivity {
    DynamicFieldFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so AppCompat builds the window with it.
        setTheme(com.velvotia.kellynow.R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        fragment = new DynamicFieldFragment();
        // commitNow attaches the fragment synchronously, so its view exists once onCreate returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }
}
