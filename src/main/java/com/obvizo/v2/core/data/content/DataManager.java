/*
 * Loads assets/settings.json into a process-wide singleton and serves it, along with images from
 * the assets. init must run before instance, Settings or getDefaultDrawableRecized are used. Both
 * the activity and the music service call it in onCreate, and each call reparses the file and
 * replaces the instance.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class DataManager {
    private static DataManager sInstance;

    private final Context mContext;
    private final JSONObject mSettings;

    private DataManager(Context context) throws IOException, JSONException {
        mContext = context;
        try (Scanner in = new Scanner(context.getAssets().open("settings.json"), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole file
            // as one string.
            mSettings = new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    public static void init(Context context) {
        try {
            // Holds the application context, since the instance lives on in a static field after
            // the caller is gone.
            sInstance = new DataManager(context.getApplicationContext());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataManager instance() {
        return sInstance;
    }

    public JSONObject getSettings() {
        return mSettings;
    }

    /** The asset image that the url names, or null. */
    public Drawable getSettingsDrawable(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(url)) {
            return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** The image scaled to (x + width) x (y + height), cut to width x height at (x, y); else the colour. */
    public static Drawable getDefaultDrawableRecized(String url, int color, int x, int y, int width, int height) {
        BitmapDrawable image = (BitmapDrawable) sInstance.getSettingsDrawable(url);
        if (image == null) {
            return new ColorDrawable(color);
        }
        // For example, with x 0, y 10, width 100 and height 50, the image is scaled to 100 x 60,
        // then the 100 x 50 region from row 10 down is kept.
        Bitmap scaled = Bitmap.createScaledBitmap(image.getBitmap(), x + width, y + height, true);
        return new BitmapDrawable(sInstance.mContext.getResources(), Bitmap.createBitmap(scaled, x, y, width, height));
    }
}
