/*
 * Opens web pages in a Custom Tabs browser view styled after a section.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.obvizo.v2.core.common.navbar.NavbarSettings;

public class IntentUtils {
    /** Opens the url in a custom tab whose toolbar takes the section's navbar background colour. */
    public static void startCustomBrowser(Activity activity, String url, String sectionId) {
        // A section with no navbar backgroundcolor passes 0, a transparent colour, as the toolbar
        // colour.
        new CustomTabsIntent.Builder()
                .setToolbarColor(NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId))
                .build()
                .launchUrl(activity, Uri.parse(url));
    }
}
