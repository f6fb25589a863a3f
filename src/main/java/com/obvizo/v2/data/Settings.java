/*
 * Typed access, with defaults, to the sections of the loaded settings JSON. Each lookup starts at
 * gbsettings.sections.<sectionId> and walks a path of keys: String keys step into objects and
 * Integer keys into arrays, and any missing level yields null. The typed getters accept the value
 * only if it has the expected JSON type and otherwise return their fallback, so callers never see
 * a mistyped value.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

import org.json.JSONArray;
import org.json.JSONObject;

/** assets/settings.json: a getter's name is its path in the section; a missing key gives the default. */
public class Settings {

    public static JSONObject getGbsettingsSections() {
        // Requires DataManager.init first, and expects the JSON to hold gbsettings.sections.
        return DataManager.instance().getSettings().optJSONObject("gbsettings").optJSONObject("sections");
    }

    private static Object get(String sectionId, Object... path) {
        Object node = getGbsettingsSections().opt(sectionId);
        for (Object key : path) {
            // Once a step yields null or a value that is not a container, every later step stays
            // null; a path through a string value ends in null.
            node = node instanceof JSONObject ? ((JSONObject) node).opt((String) key)
                    : node instanceof JSONArray ? ((JSONArray) node).opt((Integer) key) : null;
        }
        return node;
    }

    private static <T> T get(Class<T> type, T fallback, String sectionId, Object... path) {
        Object value = get(sectionId, path);
        // For example, "size": "16" given as a string fails the Number check and returns the
        // fallback.
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public static String getString(String sectionId, Object... path) {
        return get(String.class, null, sectionId, path);
    }

    public static boolean getBoolean(String sectionId, Object... path) {
        return get(Boolean.class, false, sectionId, path);
    }

    public static int getInt(String sectionId, Object... path) {
        // Number covers both JSON integers and decimals, so 12.7 becomes 12.
        return get(Number.class, 0, sectionId, path).intValue();
    }

    public static int getColor(String sectionId, Object... path) {
        String value = getString(sectionId, path);
        return value == null ? 0 : Color.parseColor(value);
    }

    public static GBSettingsFont getFont(String sectionId, Object... path) {
        // A missing object becomes an empty one, so the font's own defaults apply.
        return new GBSettingsFont(get(JSONObject.class, new JSONObject(), sectionId, path));
    }

    public static GBSettingsGradient getGradient(String sectionId, Object... path) {
        return new GBSettingsGradient(get(JSONObject.class, new JSONObject(), sectionId, path));
    }

    private static <E extends Enum<E>> E getEnum(Class<E> type, String sectionId, Object... path) {
        String value = getString(sectionId, path);
        for (E constant : type.getEnumConstants()) {
            // Matches the name ignoring case, so "circleband" gives CIRCLEBAND; a missing or
            // unknown value gives null.
            if (constant.name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        return null;
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        return getEnum(SettingsConstants.CategoryTemplate.class, sectionId, "categories", "template");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        return getEnum(SettingsConstants.ModuleType.class, sectionId, "type");
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return getBoolean(sectionId, "subsections", "enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        // A missing items array counts as 0 subsections.
        return get(JSONArray.class, new JSONArray(), sectionId, "subsections", "items").length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        // The Integer index steps into the items array, so index 1 reads items[1].title.
        return getString(sectionId, "subsections", "items", index, "title");
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getBoolean(sectionId, "disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getBoolean(sectionId, "livenobufferwhenstopped");
    }

    /** Each track: id, title, subtitle, url (the audio) and image (its art). */
    public static JSONArray getGbsettingsSectionsTracks(String sectionId) {
        // Gives null, not an empty array, when the section has no tracks; MusicService relies on
        // this to list sections and guard playback.
        return get(JSONArray.class, null, sectionId, "tracks");
    }
}
