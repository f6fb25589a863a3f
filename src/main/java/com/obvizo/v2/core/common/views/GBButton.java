/*
 * A Button styled from settings: text size and colour come from a font, and the background and
 * text colours from styleButton.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /** No caller gives a gradient: the colour is the background. */
    public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int titleColor) {
        setBackgroundColor(backgroundColor);
        // If called after setGBSettingsFont, this text colour replaces the font's colour.
        setTextColor(titleColor);
    }
}
