/*
 * One-method callback interface through which a DynamicField is passed to its listener.
 */
package com.velvotia.serveturelibrary.dynamic.view;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;

public interface DynamicFieldChangeListener {
    void dynamicFieldChanged(DynamicField dynamicField);
}
