package com.velvotia.serveturelibrary.server;

/**
 * Reads float/Float from a JSON number or a numeric string. null and "" read as null, so a
 * primitive field keeps its default.
 */
public class FloatTypeAdapter extends NumberTypeAdapter {

    @Override
    protected Number parse(String text) {
        return Float.parseFloat(text);
    }
}
