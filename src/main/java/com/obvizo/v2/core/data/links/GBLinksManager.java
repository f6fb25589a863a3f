/*
 * Routes the app's own deep links back into SplashscreenActivity and leaves any other url for the
 * caller to handle.
 */
package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {
    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /** Opens a link of the app's scheme in SplashscreenActivity; false for any other url. */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        Intent intent = new Intent(bundle.getContext(), SplashscreenActivity.class);
        intent.setData(Uri.parse(url));
        bundle.getContext().startActivity(intent);
        return true;
    }
}
