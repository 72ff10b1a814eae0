// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), NOT the library: one slice value
// with the data the caller attaches to it.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final Object data;

    public PieEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
