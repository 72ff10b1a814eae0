package com.velvotia.serveturelibrary.util;

/**
 * Holds the app's theme colours, set once at start by the application.
 */
public class ColorUtil {
    private static int primaryColor;
    private static int unselectedColor;

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void setUnselectedColor(int color) {
        unselectedColor = color;
    }

    public static int getUnselectedColor() {
        return unselectedColor;
    }
}
