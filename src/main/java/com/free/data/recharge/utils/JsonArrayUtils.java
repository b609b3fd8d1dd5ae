/*
 * Two helpers for org.json arrays: copying an array without one index, and finding the first
 * element whose string form equals a value.
 */
package com.free.data.recharge.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUtils {
    /**
     * Returns a new array and leaves the input unchanged; an out-of-range i copies every element.
     */
    public static JSONArray removeAt(int i, JSONArray values) {
        JSONArray modded = new JSONArray();
        for (int x = 0, length = values.length(); x < length; x++) {
            if (x != i) {
                try {
                    modded.put(values.get(x));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return modded;
    }

    public static int indexOf(String value, JSONArray values) {
        for (int i = 0; i < values.length(); i++) {
            // optString turns non-string elements into text, so the number 5 matches "5". No
            // match, or a null value, returns -1.
            String s = values.optString(i);
            if (s.equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
