/*
 * Abstract base for navbar views: it inflates a layout chosen by the subclass into itself and
 * leaves binding and styling to subclasses. Every constructor runs init, which reads the navbar
 * height, inflates getLayoutID into this view and then calls inflateViews so subclasses can find
 * their child views. initNavbar later passes a section id to initNavbarUI to apply that section's
 * settings.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public abstract class CommonNavbar extends RelativeLayout {

    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;

    protected String mSectionId;
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    /**
     * Restarts SplashscreenActivity without link data, so it shows the first section; CLEAR_TOP
     * finishes any activities above an existing instance.
     */
    protected final OnClickListener onLogoClickListener = v -> getContext().startActivity(
            new Intent(getContext(), SplashscreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    public CommonNavbar(Context context) {
        super(context);
        init();
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs inside the superclass constructor, so getLayoutID and inflateViews execute before any
     * subclass field initialisers. They must not rely on the subclass's own fields.
     */
    private void init() {
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        LayoutInflater.from(getContext()).inflate(getLayoutID(), this, true);
        inflateViews();
    }

    /** Shows the navbar of the section; itemTabPagerNumber is the subsection tab, or -1. */
    public void initNavbar(String sectionId, int itemTabPagerNumber) {
        initNavbarUI(sectionId, itemTabPagerNumber);
    }

    public boolean isNavbarTranslucent() {
        // backgroundColor is written only by subclasses; while it is 0, the alpha is 0 and the
        // navbar counts as translucent.
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int itemTabPagerNumber);

    public abstract void setBackgroundOverlayColor(int color);

    public abstract void refreshNavbarState(int progress);

    protected abstract int getTemplate();

    protected abstract int getLayoutID();

    protected abstract void centerTitle();

    public abstract void notifyLeftButtonShown();

    public abstract void notifyScrollChanged(int x, int y, int oldy);
}
