// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), NOT the library: turns a slice
// value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
