/*
 * Media-browser service that plays the tracks of one settings section at a time through a single
 * MediaPlayer. Clients browse the sections that have tracks and play one by its section id;
 * SessionCallback then loads that section's track array and plays by index. play prepares the
 * stream asynchronously and publishes metadata and a buffering state at once; completion calls
 * startPlayer, which starts audio, publishes the playing state and shows the notification. Each
 * state change recomputes the allowed actions from the current index. Album art arrives later from
 * AlbumArtCache and refreshes the metadata if its track is still current.
 */
package com.obvizo.v2.core.common.music;

import static android.support.v4.media.session.PlaybackStateCompat.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Plays a section's tracks; the media id is the section id. */
public class MusicService extends MediaBrowserServiceCompat {
    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;

    /**
     * Section whose tracks are loaded; it is null until the first play request, so any first media
     * id counts as a new section.
     */
    private String mSectionId;
    private JSONArray mTracks;
    /**
     * Position in mTracks of the current or last track; it resets to 0 whenever the section
     * changes.
     */
    private int mIndex;
    /**
     * Last state published to the session; the pause and resume decisions read this rather than
     * the player.
     */
    private int mState = STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new SessionCallback());
        setSessionToken(mSession.getSessionToken());
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren ignores parentId, so any parent
        // lists all playable sections.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaItem>> result) {
        List<MediaItem> items = new ArrayList<>();
        for (Iterator<String> ids = Settings.getGbsettingsSections().keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (Settings.getGbsettingsSectionsTracks(id) != null) {
                items.add(new MediaItem(new MediaDescriptionCompat.Builder().setMediaId(id).build(), MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(items);
    }

    private boolean hasTrack(int index) {
        // False for a section without tracks; with 3 tracks, only indices 0 to 2 pass.
        return mTracks != null && index >= 0 && index < mTracks.length();
    }

    private void play(int index) {
        // Only one MediaPlayer exists at a time, so the previous stream is released before the
        // next is created.
        releasePlayer();
        mIndex = index;
        final JSONObject track = mTracks.optJSONObject(index);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(player -> startPlayer());
        try {
            mPlayer.setDataSource(track.optString("url"));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // A data-source failure leaves no player and publishes STATE_ERROR. It returns before
            // metadata, session activation and startService.
            releasePlayer();
            setState(STATE_ERROR);
            return;
        }
        setMetadata();
        setState(STATE_BUFFERING);
        mSession.setActive(true);
        startService(new Intent(this, MusicService.class));

        // Once the art is cached, the notification shows it.
        String image = track.optString("image");
        if (Utils.isStringValid(image) && AlbumArtCache.getInstance().getBigImage(image) == null) {
            AlbumArtCache.getInstance().fetch(image, () -> {
                // The fetch completes later on the main thread. Comparing the track object by
                // identity drops the refresh if the user has skipped or switched section
                // meanwhile.
                if (track == mTracks.optJSONObject(mIndex)) {
                    setMetadata();
                }
            });
        }
    }

    private void startPlayer() {
        mPlayer.start();
        setState(STATE_PLAYING);
        mNotificationManager.startNotification(mSectionId, playlistId());
    }

    private String playlistId() {
        return mSectionId + "/tracks";
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setMetadata() {
        JSONObject track = mTracks.optJSONObject(mIndex);
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.optString("subtitle"))
                .putString("__SECTION_ID__", mSectionId)
                .putString("__PLAYLIST_ID__", playlistId())
                .putString("__UNFORMATTED_ID__", track.optString("id"))
                .putString("__LARGE_THUMBNAIL__", track.optString("image"))
                .build());
    }

    private void setState(int state) {
        mState = state;
        // Play, pause, stop and play-from-id are always offered. With 3 tracks, index 0 adds next
        // only, 1 adds both skips and 2 adds previous only.
        long actions = ACTION_PLAY | ACTION_PAUSE | ACTION_STOP | ACTION_PLAY_FROM_MEDIA_ID;
        if (hasTrack(mIndex - 1)) {
            actions |= ACTION_SKIP_TO_PREVIOUS;
        }
        if (hasTrack(mIndex + 1)) {
            actions |= ACTION_SKIP_TO_NEXT;
        }
        // Position is read from the player only while playing or paused. Buffering, error and a
        // reset stop report 0, and after a reset mPlayer is null.
        boolean started = state == STATE_PLAYING || state == STATE_PAUSED;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, started ? mPlayer.getCurrentPosition() : 0, 1f).build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        /** The same section resumes its track; another one plays its first. */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Switching replaces mTracks and releases the old stream before the index goes back to
            // 0.
            if (!mediaId.equals(mSectionId)) {
                mSectionId = mediaId;
                mTracks = Settings.getGbsettingsSectionsTracks(mediaId);
                releasePlayer();
                mIndex = 0;
            }
            // With a live player, only a paused or stopped one is restarted; a request while
            // playing or buffering changes nothing.
            if (mPlayer != null) {
                if (mState == STATE_PAUSED || mState == STATE_STOPPED) {
                    startPlayer();
                }
            } else if (hasTrack(mIndex)) {
                play(mIndex);
            }
        }

        @Override
        public void onPause() {
            pause(STATE_PAUSED);
        }

        /** Keeps the prepared stream, so that play resumes it. */
        @Override
        public void onStop() {
            pause(STATE_STOPPED);
        }

        private void pause(int state) {
            // Pausing or stopping while buffering or already paused is ignored, so the player is
            // never paused before it has started.
            if (mState == STATE_PLAYING) {
                mPlayer.pause();
                setState(state);
            }
        }

        /** Drops the stream, so that play starts it afresh. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if ("ACTION_RESET".equals(action) && mPlayer != null) {
                releasePlayer();
                setState(STATE_STOPPED);
            }
        }

        @Override
        public void onSkipToNext() {
            skipTo(mIndex + 1);
        }

        @Override
        public void onSkipToPrevious() {
            skipTo(mIndex - 1);
        }

        private void skipTo(int index) {
            if (hasTrack(index)) {
                play(index);
            }
        }
    }
}
