/*
 * Carries the Context from which GBLinksManager starts activities; instances come only from
 * createSectionContext.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

public class GBLinkContextBundle {
    private final Context mContext;

    private GBLinkContextBundle(Context context) {
        mContext = context;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context);
    }

    public Context getContext() {
        return mContext;
    }
}
