package com.obvizo.v2.core.common.navbar.templates;

import static com.obvizo.guiaturistica1.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {

    /**
     * A null section launches with a null intent, as a plain app start would, rather than with a
     * link naming section "null"; setup() then drives the activity through create, start, resume
     * and visible.
     */
    private static ActivityController<SplashscreenActivity> start(String sectionId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("guiaturistica1://#!section=" + sectionId));
        return Robolectric.buildActivity(SplashscreenActivity.class, sectionId == null ? null : intent).setup();
    }

    private static View open(String sectionId) {
        return start(sectionId).get().getWindow().getDecorView();
    }

    /**
     * The host activity is launched with no link, so the navbar's content comes only from the
     * sectionId and itemTabPagerNumber given here; the tests pass -1 where the navbar sits outside
     * a tab pager.
     */
    private static NavbarBig navbar(String sectionId, int itemTabPagerNumber) {
        NavbarBig navbar = new NavbarBig(start(null).get());
        navbar.initNavbar(sectionId, itemTabPagerNumber);
        return navbar;
    }

    /**
     * Hidden views read as "gone", so one assertEquals covers both the visible text and a view
     * that must be hidden.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.GONE ? "gone" : view.getText().toString();
    }

    /**
     * The view's context must be an Activity for the cast; the result is null if the click started
     * nothing.
     */
    private static Intent click(View root, int id) {
        View view = root.findViewById(id);
        view.performClick();
        return shadowOf((Activity) view.getContext()).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheHomeSectionsBigNavbar() {
        View screen = open(null);
        TextView title = screen.findViewById(template_navbar_title);
        assertEquals("Guía turística", title.getText().toString());
        // getTextSize reports pixels, so 26 only holds for the density Robolectric runs at by
        // default.
        assertEquals(26, title.getTextSize(), 0.01);
        // A non-null shader on the title paint shows the title is drawn with a shader rather than
        // a flat colour.
        assertNotNull(title.getPaint().getShader());
        assertEquals("Descubre la ciudad", text(screen, template_navbar_baseline));
        assertEquals("Escuchar", text(screen, template_navbar_action_button));
        ImageView banner = screen.findViewById(template_navbar_banner);
        assertEquals(88, ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight());
        View border = screen.findViewById(bottom_border);
        assertEquals(6, border.getLayoutParams().height);
        assertEquals(Color.parseColor("#FFC107"), ((ColorDrawable) border.getBackground()).getColor());
    }

    @Test
    public void titleImageReplacesTheTextAndTapsGoHome() {
        View screen = open("logo");
        assertNotNull(((ImageView) screen.findViewById(template_navbar_title_image)).getDrawable());
        assertEquals("gone", text(screen, template_navbar_title));
        assertEquals("gone", text(screen, template_navbar_baseline));
        Intent home = click(screen, template_navbar_title_image);
        assertEquals(SplashscreenActivity.class.getName(), home.getComponent().getClassName());
        // assertEquals on the whole flag word means FLAG_ACTIVITY_CLEAR_TOP must be the only flag
        // set, and the null data means the restart carries no section link, so it lands on home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertNull(home.getData());
    }

    @Test
    public void subsectionTitleOnlyInsideATabPagerOfAPlainTemplate() {
        // Only the first case swaps in the subsection title: museums inside tab pager item 1 shows
        // "Historia", outside a pager (-1) it keeps "Museos", and routes keeps "Rutas" even at
        // item 1.
        assertEquals("Historia", text(navbar("museums", 1), template_navbar_title));
        assertEquals("Museos", text(navbar("museums", -1), template_navbar_title));
        assertEquals("Rutas", text(navbar("routes", 1), template_navbar_title));
    }

    @Test
    public void actionButtonOpensAppLinksInTheAppAndOthersInACustomTab() {
        // An action link using the app's own scheme must start SplashscreenActivity again with the
        // music section link; an https link must instead open with the custom-tab toolbar colour
        // extra; museums has no action button at all.
        Intent section = click(open("home"), template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("guiaturistica1://#!section=music", section.getDataString());
        Intent tab = click(open("logo"), template_navbar_action_button);
        assertEquals("https://www.example.org/", tab.getDataString());
        assertEquals(Color.parseColor("#263238"), tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertEquals("gone", text(open("museums"), template_navbar_action_button));
    }

    @Test
    public void translucencyOverlayAndContainer() {
        assertFalse(navbar("home", -1).isNavbarTranslucent());
        assertTrue(navbar("logo", -1).isNavbarTranslucent());
        assertTrue(navbar("music", -1).isNavbarTranslucent());
        NavbarBig navbar = navbar("home", -1);
        navbar.setBackgroundOverlayColor(Color.RED);
        // The overlay colour is applied to the view with id containerNavBar, read back as its
        // ColorDrawable background.
        assertEquals(containerNavBar, navbar.getContainer().getId());
        assertEquals(Color.RED, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }

    @Test
    public void deepLinksOpenTheirSectionAndUnknownOnesHome() {
        // Text after the section name, such as "&item=7", must not stop the section from being
        // found, and an unknown section falls back to the home title.
        assertEquals("Museos", text(open("museums&item=7"), template_navbar_title));
        assertEquals("Guía turística", text(open("nowhere"), template_navbar_title));
        ActivityController<SplashscreenActivity> controller = start(null);
        // Sending a new link to the already running activity must rebuild the navbar for the new
        // section.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("guiaturistica1://#!section=routes")));
        assertEquals("Rutas", text(controller.get().getWindow().getDecorView(), template_navbar_title));
    }
}
