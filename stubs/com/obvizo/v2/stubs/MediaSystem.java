/*
 * Links media sessions to the controllers built on their tokens, so session metadata and
 * controller transport commands reach each other in tests.
 */
package com.obvizo.v2.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of Android that Robolectric leaves out: it joins a media session to the
 * controllers on its token, as @Config shadows.
 */
public class MediaSystem {
    private static final Map<MediaSession.Token, MediaSession> SESSIONS = new HashMap<>();
    private static final Map<MediaSession.Token, List<ShadowMediaController>> CONTROLLERS = new HashMap<>();

    /** The device's decoder: each data source lasts a minute and is prepared at once. */
    public static void installDecoder() {
        // Every data source reports a 60 000 ms duration and no preparation delay here, whatever
        // its file, unlike a real MediaPlayer, which reads both from the media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession session;

        @Override
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.put(session.getSessionToken(), session);
        }

        /**
         * Metadata only goes to controllers built in this process for this token, where Android
         * delivers it to every controller of the session.
         */
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (ShadowMediaController controller : CONTROLLERS.getOrDefault(session.getSessionToken(), List.of())) {
                controller.executeOnMetadataChanged(metadata);
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.computeIfAbsent(token, t -> new ArrayList<>()).add(this);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject private MediaController.TransportControls controls;

        private void send(String name, Object... args) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Object stub = ReflectionHelpers.getField(SESSIONS.get(controller.getSessionToken()), "mCbStub");
            List<Object> all = new ArrayList<>(List.of(controller.getPackageName(), 0, 0));
            all.addAll(Arrays.asList(args));
            for (Method method : stub.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == all.size()) {
                    ReflectionHelpers.callInstanceMethod(stub, name, ReflectionHelpers.ClassParameter.fromComponentLists(method.getParameterTypes(), all.toArray()));
                }
            }
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void stop() {
            send("onStop");
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send("onPlayFromMediaId", mediaId, extras);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send("onCustomAction", action, args);
        }
    }
}
