package com.velvotia.serveturelibrary.model.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * For a List field (@JsonAdapter): reads a single JSON object as a list of one element, and an
 * array as usual. Only for @JsonAdapter on a field: registered on a Gson it would call itself.
 */
public class AlwaysListTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!List.class.isAssignableFrom(type.getRawType())) return null;
        final TypeAdapter<T> listAdapter = gson.getAdapter(type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                listAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element != null && !element.isJsonArray() && !element.isJsonNull()) {
                    JsonArray array = new JsonArray();
                    array.add(element);
                    element = array;
                }
                return listAdapter.fromJsonTree(element);
            }
        };
    }
}
