/*
 * Holds one process-wide dictionary, filled by setDictionary and read by the getString overloads.
 * Resource fallback uses the application context that DataManager.Initialize stores, so it works
 * only after that call. The int overloads map a resource id back to its entry name, so a
 * downloaded term can override a compiled string too.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.content.res.Resources;

import com.velvotia.serveturelibrary.model.Word;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's texts. A term of the downloaded translation (POEditor export) wins; otherwise the
 * string resource of the same name is used, and a key with neither comes back as it is.
 */
public class LanguageManager {
    private static LanguageManager instance;

    private final Map<String, String> dictionary = new HashMap<>();

    public static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * Replaces every entry rather than merging. A word with a null term, or a null or empty
     * definition, is skipped, so the resource text shows for it instead.
     */
    public void setDictionary(Word[] words) {
        dictionary.clear();
        for (Word word : words) {
            if (word.getTerm() != null && word.getDefinition() != null && !word.getDefinition().isEmpty()) {
                dictionary.put(word.getTerm(), word.getDefinition());
            }
        }
    }

    public String getString(String key) {
        String text = dictionary.get(key);
        if (text != null) return text;
        Context context = DataManager.getContext();
        if (context != null) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) return context.getString(id);
        }
        return key;
    }

    public String getString(String key, String[] args) {
        return String.format(getString(key), (Object[]) args);
    }

    public String getString(int resId) {
        Context context = DataManager.getContext();
        Resources resources = context.getResources();
        // R.string.cancel_button would be looked up as "cancel_button", the same key the string
        // overload uses.
        String text = dictionary.get(resources.getResourceEntryName(resId));
        return text != null ? text : resources.getString(resId);
    }

    public String getString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }
}
