// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), NOT the library: whether the
// chart shows a legend (the stand-in chart draws none).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
