/*
 * Holds one page entry: a type code, a display label, a hint and a payload string; type and
 * payload are read through getters.
 */
package com.free.data.recharge.utils;

public class PageInfo {
    int type = 0;
    public String label = new String();
    String payload = new String();
    public String hint = "";
    public String getPayload() {
        return payload;
    }
    public int getType() {
        return type;
    }
}
