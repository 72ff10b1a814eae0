package com.velvotia.serveturelibrary.dynamic.model;

import android.content.Intent;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;

/**
 * A widget that starts an activity and takes its result back.
 */
public interface ActivityResultExpecting {
    void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback showChildrenCallback);
}
