/*
 * Calls DataManager.init before anything reads the settings, then builds the screen in
 * showSection. The screen is a FrameLayout holding a NavbarBig for the chosen section, with -1 for
 * no subsection tab. A link sent to the running instance arrives through onNewIntent and replaces
 * the screen the same way.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's start: shows the navbar of the section that its link names, else of the home section. */
public class SplashscreenActivity extends Activity {
    private static final Pattern SECTION = Pattern.compile("section=([^&]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.init(this);
        showSection(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showSection(intent);
    }

    private void showSection(Intent intent) {
        // The fallback is the first key of the sections object; a linked section wins only if that
        // key exists.
        String sectionId = Settings.getGbsettingsSections().keys().next();
        Matcher link = SECTION.matcher(String.valueOf(intent.getDataString()));
        if (link.find() && Settings.getGbsettingsSections().has(link.group(1))) {
            sectionId = link.group(1);
        }
        NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(sectionId, -1);
        FrameLayout screen = new FrameLayout(this);
        screen.addView(navbar);
        setContentView(screen);
    }
}
