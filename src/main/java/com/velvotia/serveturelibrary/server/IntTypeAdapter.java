package com.velvotia.serveturelibrary.server;

/**
 * Reads int/Integer from a JSON number or a numeric string. null and "" read as null, so a
 * primitive field keeps its default; a decimal such as "2.0" is cut to its whole part.
 */
public class IntTypeAdapter extends NumberTypeAdapter {

    @Override
    protected Number parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(text);
        }
    }
}
