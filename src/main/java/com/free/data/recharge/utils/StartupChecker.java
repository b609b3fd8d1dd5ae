/*
 * Reads four SDK identifiers from string resources once, in the constructor, so each getter
 * returns the same value for the life of the instance. A getter never touches resources again.
 */
package com.free.data.recharge.utils;

import android.content.Context;

import com.free.data.recharge.R;

/**
 * Reads the offer-wall SDK keys from the string resources.
 */
public class StartupChecker {
    private String aarkiKey, personaKey, woobiAppId, nativeXAppId;

    /**
     * The Context's resources must hold all four strings, since getString throws
     * Resources.NotFoundException for a missing id.
     */
    public StartupChecker(Context context) {
        aarkiKey = context.getString(R.string.aarki_key);
        personaKey = context.getString(R.string.persona_key);
        woobiAppId = context.getString(R.string.woobi_app_id);
        nativeXAppId = context.getString(R.string.nativex_app_id);
    }

    public String getAarkiKey() {
        return aarkiKey;
    }

    public String getPersonaKey() {
        return personaKey;
    }

    public String getWoobiAppId() {
        return woobiAppId;
    }

    public String getNativeXAppId() {
        return nativeXAppId;
    }
}
