package com.velvotia.serveturelibrary.server;

/**
 * Reads double/Double from a JSON number or a numeric string. null and "" read as null, so a
 * primitive field keeps its default.
 */
public class DoubleTypeAdapter extends NumberTypeAdapter {

    @Override
    protected Number parse(String text) {
        return Double.parseDouble(text);
    }
}
