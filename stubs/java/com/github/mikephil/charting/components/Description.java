// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), NOT the library: the chart's
// description text, drawn by PieChart in its lower right corner.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
