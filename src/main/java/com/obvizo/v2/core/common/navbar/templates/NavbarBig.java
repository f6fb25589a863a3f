/*
 * Implements the large navbar template on top of CommonNavbar. inflateViews binds the views from
 * the navbar_big layout named by getLayoutID. initNavbarUI then fills them from the section's
 * navbar settings: title text or title image, baseline, an action button that opens a link, a
 * background image and the bottom border. The effect setting read there also decides translucency
 * through isNavbarTranslucent. Overlay colors go to the inner container rather than to the whole
 * view. Scroll, progress and left-button callbacks are left empty.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar {
    private static final String TAG = "NavbarBig";

    //----------------------------------------------------
    // Members variables
    //----------------------------------------------------

    public int mNavbarEffect = 0;

    /**
     * These are bound in inflateViews and are only valid after it has run.
     */
    private GBTextView mBaseline;
    private GBButton mActionButton;
    private RelativeLayout container;

    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------


    public NavbarBig(Context context) {
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateViews() {
        // These ids must exist in navbar_big with these view types, or the assignments fail.
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    //----------------------------------------------------
    // CommonNavbar
    //----------------------------------------------------

    @Override
    protected void initNavbarUI(String sectionId, int itemTabPagerNumber) {
        // Kept in a field because the action-button click and initBottomBorder read it later.
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);

        // An effect value of 2 makes isNavbarTranslucent return true.
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        // Defining the title and hiding the icon if title is filled

        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        mTitle.setIncludeFontPadding(false);

        GBSettingsGradient fontGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);

        // The gradient is applied only when enabled. Otherwise, the font set just above keeps its
        // own color.
        if (fontGradient.isEnabled()) {
            mTitle.setGBSettingsGradient(fontGradient);
        }

        String imageUrl = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);

        // The show-title setting wins over the title image. If neither applies, both views keep
        // their current visibility.
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId))
        {
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);
            String title = null;

            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            // For templates other than circleband and dropdown, a tab page shows its subsection
            // title. This needs subsections enabled, more than one subsection, and a tab index
            // other than -1. For example, with 3 subsections and index 1, subsection 1's title is
            // used.
            if (categoryTemplate != SettingsConstants.CategoryTemplate.CIRCLEBAND &&
                    categoryTemplate != SettingsConstants.CategoryTemplate.DROPDOWN) {
                if (Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1 && itemTabPagerNumber != -1) {
                    // This is a tabview so we need to change the title
                    title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, itemTabPagerNumber);
                } else {
                    title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
                }
            } else {
                title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            }
            // An invalid title leaves the current text unchanged.
            if (Utils.isStringValid(title)) {
                mTitle.setText(title);
            }

        }
        else if (imageUrl !=null && !"".equals(imageUrl))
        {
            titleImageMode = true;
            mTitle.setVisibility(View.GONE);
            mTitleImage.setVisibility(View.VISIBLE);
            mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(imageUrl));
        }

        // Baseline
        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        // With no valid baseline text, the baseline is hidden so it takes no space.
        if (Utils.isStringValid(baseline)){
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(View.VISIBLE);
        } else {
            mBaseline.setVisibility(View.GONE);
        }

        // Action Button
        String actionBtnTitle = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if (Utils.isStringValid(actionBtnTitle)){
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionBtnTitle);
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time. It is first offered to the internal link
                    // handler, and only when not handled is it opened in the custom browser. The
                    // cast requires the view's context to be an Activity.
                    final String actionBtnUrl = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    final boolean handled = GBLinksManager.instance().processInternalLink(actionBtnUrl, GBLinkContextBundle.createSectionContext(getContext(), actionBtnUrl, mSectionId));
                    if (!handled) {
                        Activity activity = (Activity) getContext();
                        IntentUtils.startCustomBrowser(activity, actionBtnUrl, mSectionId);
                    }
                }
            });
            // The button takes its background color from the section setting and its text color
            // from the title font's color.
            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId), null,
                    NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        // Width fills the parent, and height comes from navbarHeight held by CommonNavbar.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        GBLog.i(TAG, "isImage");
        String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
        GBLog.i(TAG, "backgroundImage " + backgroundImage);
        // Builds the background drawable from the effect image URL with backgroundColor passed
        // along.
        mBackground.setImageDrawable(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));

        //------------------------------------------------------------
        // Bottom Border
        //------------------------------------------------------------

        initBottomBorder();

        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);

        // The cast requires bottom_border to sit directly inside a RelativeLayout in navbar_big.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        params.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(params);
        int colorBorder = NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId);
        mBottomBorder.setBackgroundColor(colorBorder);
    }

    public View getContainer() {
        return container;
    }

    @Override
    public boolean isNavbarTranslucent() {
        // The effect setting can make the navbar translucent even when the base class says it is
        // not.
        return super.isNavbarTranslucent() || mNavbarEffect == 2;
    }

    @Override
    public void setBackgroundOverlayColor(int color) {
        // Only the inner container is tinted, so the banner view itself is left untouched.
        container.setBackgroundColor(color);
    }

    @Override
    public void refreshNavbarState(int progress) {
        // Nothing to do in this case
    }

    @Override
    protected int getTemplate() {
        return 2;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    protected void centerTitle() {

    }

    //----------------------------------------------------
    // Navbar Callbacks
    //----------------------------------------------------

    @Override
    public void notifyLeftButtonShown() {

    }

    @Override
    public void notifyScrollChanged(int x, int y, int oldy) {
    }
}
