/*
 * Font settings read from one JSON object and applied to text views.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

/** {"color", "size"} in sp; black at 16 sp by default. */
public class GBSettingsFont {
    private final int mColor;
    private final int mSize;

    public GBSettingsFont(JSONObject json) {
        // An unparsable colour string makes Color.parseColor throw IllegalArgumentException.
        mColor = Color.parseColor(json.optString("color", "#000000"));
        mSize = json.optInt("size", 16);
    }

    public void applyTo(TextView view) {
        // Sizes in sp follow the user's system font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
        view.setTextColor(mColor);
    }

    public int getColor() {
        return mColor;
    }
}
