/*
 * Robolectric tests of MusicService as a client sees it. Each test builds a fresh service,
 * connects a MediaControllerCompat to its session token and drives it through transport controls
 * or the notification's own action intents. The helpers idle the main looper before reading
 * notification 5, so prepared callbacks and posted updates have run. The expectations depend on
 * the music, radio, radioreset and quiet sections in the settings asset.
 */
package com.obvizo.v2.core.common.music;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.stubs.MediaSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSystem.Session.class, MediaSystem.Controller.class, MediaSystem.Controls.class})
public class MusicServiceTest {
    private MusicService service;
    private MediaControllerCompat controller;

    @Before
    public void startService() throws Exception {
        MediaSystem.installDecoder();
        service = Robolectric.buildService(MusicService.class).create().get();
        controller = new MediaControllerCompat(service, service.getSessionToken());
    }

    private Notification play(String sectionId) {
        controller.getTransportControls().playFromMediaId(sectionId, null);
        return notification();
    }

    private Notification notification() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(5);
    }

    private static String show(Notification notification) {
        StringBuilder text = new StringBuilder(notification.extras.getString(Notification.EXTRA_TITLE));
        for (Notification.Action action : notification.actions) {
            text.append(" [").append(action.title).append(']');
        }
        return text.toString();
    }

    // Reads the current notification first because its buttons change with the state; pause
    // becomes play once paused.
    private Notification tap(int button) throws Exception {
        notification().actions[button].actionIntent.send();
        return notification();
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    @Test
    public void playingASectionPostsTheForegroundNotification() {
        Notification notification = play("music");
        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        // The first track has no predecessor, so only pause and next appear.
        assertEquals("La catedral [Pausa] [Siguiente]", show(notification));
        assertEquals("Parada 1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    }

    @Test
    public void notificationButtonsDriveThePlayback() throws Exception {
        play("radio");
        play("music");
        // Switching from radio to music starts music's first track; button 0 pauses it, then
        // resumes it.
        assertEquals("La catedral [Reproducir] [Siguiente]", show(tap(0)));
        assertEquals(STATE_PAUSED, state());
        tap(0);
        assertEquals(STATE_PLAYING, state());
        // After resuming, button 1 is next, giving the second track with previous, pause and next;
        // there button 0 is previous, which returns to the first track.
        assertEquals("El puerto [Anterior] [Pausa] [Siguiente]", show(tap(1)));
        assertEquals("La catedral [Pausa] [Siguiente]", show(tap(0)));
    }

    @Test
    public void liveStreamsStopOrResetAndPlayAgain() throws Exception {
        int[] streams = {0};
        // Counts MediaPlayer creations: a stopped radio stream resumes on the same player, so the
        // count stays 1.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> streams[0]++);
        Notification live = play("radio");
        assertEquals(R.drawable.ic_stop_white_24dp, live.actions[0].getIcon().getResId());
        assertFalse(live.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        tap(0);
        assertEquals(STATE_STOPPED, state());
        play("radio");
        assertEquals(STATE_PLAYING, state());
        assertEquals(1, streams[0]);

        play("radioreset");
        tap(0);
        assertEquals(STATE_STOPPED, state());
        play("radioreset");
        assertEquals(STATE_PLAYING, state());
        // radioreset creates a second player and, because its stopped stream is dropped, a third
        // on replay: 3 in all.
        assertEquals(3, streams[0]);
    }

    @Test
    public void tappingTheNotificationOpensTheTrackLink() throws Exception {
        play("music").contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("guiaturistica1://#!section=music&item=t1", open.getDataString());
    }

    @Test
    public void cachedArtIsTheLargeIconAndTheTrackIconBeforeIt() throws Exception {
        play("music");
        // Art downloads on a background thread, so this polls up to 500 times at 10 ms, about 5 s,
        // until the art is cached.
        for (int i = 0; i < 500 && AlbumArtCache.getInstance().getBigImage("file:src/main/assets/art.png") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(40, notification().getLargeIcon().getBitmap().getWidth());
        // Right after skipping, the next track's notification carries a 24-pixel-wide large icon
        // rather than the 40-pixel cached art.
        assertEquals(24, tap(1).getLargeIcon().getBitmap().getWidth());
    }

    @Test
    public void disabledPlayerPlaysWithoutNotificationAndStoppingLeavesTheForeground() {
        // The quiet section plays with no notification posted under id 5.
        assertNull(play("quiet"));
        assertEquals(STATE_PLAYING, state());
        play("radio");
        controller.getTransportControls().stop();
        // Stopping keeps the notification posted but takes the service out of the foreground.
        assertNotNull(notification());
        assertTrue(shadowOf(service).isForegroundStopped());
        service.onDestroy();
        // After onDestroy, no broadcast receivers remain registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
