package com.velvotia.serveturelibrary.server;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a number from a JSON number or a numeric string. null and "" read as null, so a
 * primitive field keeps its default; text that is no number is a JsonSyntaxException.
 */
public abstract class NumberTypeAdapter extends TypeAdapter<Number> {

    /** The number in this trimmed, non-empty text; a NumberFormatException where there is none. */
    protected abstract Number parse(String text);

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
