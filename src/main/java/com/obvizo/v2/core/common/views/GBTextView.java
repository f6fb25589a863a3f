/*
 * A TextView styled from settings, by font and by a vertical text gradient.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /** Paints the text from the gradient's start colour at the top to its end colour at the bottom. */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        // The gradient spans one text-size height from the top, so at 48 px it covers y 0 to 48,
        // and CLAMP paints any lower line in the end colour. The height is read now, so set the
        // font first.
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(), gradient.getColors(), null, Shader.TileMode.CLAMP));
    }
}
