/*
 * A Robolectric driver rather than a check. It launches the splash screen on an optional link,
 * prints the navbar's title, baseline and action-button texts, and saves a screenshot. It then
 * plays a section through a media controller and prints the resulting notification's title, text
 * and button labels. Output goes to standard out and target/screen.png.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.stubs.MediaSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The host's part: starts the app on -Dlink, then plays -Dsection (see the README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaSystem.Session.class, MediaSystem.Controller.class, MediaSystem.Controls.class})
public class RunApp {
    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        // With no link property the intent has no data, so the first section is shown.
        Intent start = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        View screen = Robolectric.buildActivity(SplashscreenActivity.class, start).setup().get().getWindow().getDecorView();
        // Prints "-" for a view that is hidden itself or inside a hidden parent.
        for (int id : new int[]{R.id.template_navbar_title, R.id.template_navbar_baseline, R.id.template_navbar_action_button}) {
            TextView view = screen.findViewById(id);
            System.out.println(view.isShown() ? view.getText() : "-");
        }
        // Drawing into a bitmap needs real pixels, hence the NATIVE graphics mode on the class.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));

        MediaSystem.installDecoder();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        new MediaControllerCompat(service, service.getSessionToken()).getTransportControls()
                .playFromMediaId(System.getProperty("section", "music"), null);
        // Runs the work queued on the main looper, so asynchronous preparation and its
        // notification finish before the read.
        shadowOf(Looper.getMainLooper()).idle();
        // Id 5 is the id that MusicServiceTest asserts for the foreground notification.
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(5);
        if (notification == null) {
            System.out.println("no notification");
            return;
        }
        System.out.print(notification.extras.get(Notification.EXTRA_TITLE) + " - " + notification.extras.get(Notification.EXTRA_TEXT));
        for (Notification.Action action : notification.actions) {
            System.out.print(" [" + action.title + "]");
        }
        System.out.println();
    }
}
