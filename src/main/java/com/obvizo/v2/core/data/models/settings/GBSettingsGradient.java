/*
 * Gradient settings read from one JSON object; an empty object gives a disabled black-to-black
 * gradient.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import org.json.JSONObject;

/** {"enabled", "startcolor", "endcolor"}. */
public class GBSettingsGradient {
    private final boolean mEnabled;
    private final int[] mColors;

    public GBSettingsGradient(JSONObject json) {
        mEnabled = json.optBoolean("enabled");
        mColors = new int[]{Color.parseColor(json.optString("startcolor", "#000000")),
                Color.parseColor(json.optString("endcolor", "#000000"))};
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int[] getColors() {
        // Returns the same two-element array on each call, start colour first; writing to it
        // changes this object.
        return mColors;
    }
}
