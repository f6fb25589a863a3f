/*
 * Named getters for a section's navbar settings, each a one-line lookup through Settings on a path
 * that starts at the section's "navbar" object. Missing values fall back as Settings defines:
 * colours and ints give 0, booleans false and strings null. Fonts default to black at 16 sp, and
 * gradients to disabled black-to-black. IntentUtils also uses the background colour to tint
 * browser tabs.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

public class NavbarSettings {

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        // Gives 0, which is fully transparent, when the key is missing; a colour string that
        // Color.parseColor rejects throws.
        return Settings.getColor(sectionId, "navbar", "backgroundcolor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        return Settings.getGradient(sectionId, "navbar", "backgroundcolorgradient");
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // An int code. A missing or non-numeric value gives 0, and a fractional number is
        // truncated, so 1.9 gives 1.
        return Settings.getInt(sectionId, "navbar", "effect");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        // Reads the nested path navbar.effectbackgroundimage.imageurl; gives null when any level
        // is missing or the value is not a string.
        return Settings.getString(sectionId, "navbar", "effectbackgroundimage", "imageurl");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // A missing or non-boolean showtitle, such as the string "true", reads as false.
        return Settings.getBoolean(sectionId, "navbar", "showtitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar", "title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return Settings.getFont(sectionId, "navbar", "titlefont");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // This gradient lives inside the titlefont object, beside the font's own colour and size.
        return Settings.getGradient(sectionId, "navbar", "titlefont", "colorgradient");
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar", "titleimage", "imageurl");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return Settings.getString(sectionId, "navbar", "baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return Settings.getFont(sectionId, "navbar", "baselinefont");
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar", "actionbutton", "title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return Settings.getFont(sectionId, "navbar", "actionbutton", "titlefont");
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar", "actionbutton", "url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return Settings.getColor(sectionId, "navbar", "actionbutton", "backgroundcolor");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        return Settings.getInt(sectionId, "navbar", "borderheight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return Settings.getColor(sectionId, "navbar", "bordercolor");
    }
}
