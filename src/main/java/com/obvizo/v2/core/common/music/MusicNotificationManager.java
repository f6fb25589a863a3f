/*
 * Keeps a media-style foreground notification in step with the music service's media session, and
 * turns taps on its buttons back into transport-control calls. The constructor binds a controller
 * to the service's session token and builds one broadcast PendingIntent per button.
 * startNotification reads the current metadata and playback state, builds the notification,
 * registers the controller callback and this receiver, and puts the service in the foreground
 * under id 5. After that, the callback rebuilds and reposts the notification on every state or
 * metadata change. createNotification also refreshes the section id, playlist id and live-stream
 * flag that onReceive and addPlayPauseAction read.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.guiaturistica1.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    private MusicService mMusicService;

    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private NotificationManagerCompat mNotificationManager;

    /**
     * All five share request code 100, but their actions differ, so they stay separate
     * PendingIntents. FLAG_CANCEL_CURRENT replaces any existing one that has the same action.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final int mNotificationColor;

    /**
     * updateSessionToken must run first. It sets mController and mTransportControls only when the
     * service already has a session token, and every later method uses them.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.guiaturistica1.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.guiaturistica1.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.guiaturistica1.stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.guiaturistica1.prev").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100, new Intent("com.obvizo.guiaturistica1.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Removes every notification this app has posted, so afterwards the only one shown is the
        // one this class posts under id 5.
        mNotificationManager.cancelAll();
    }

    /**
     * mStarted becomes true once startNotification posts. It is cleared by stopNotification, by
     * setStarted(false), or when the playback state turns STOPPED or NONE.
     */
    private boolean mStarted;
    private boolean mIsLiveStream;
    private String mSectionId;
    private String mPlaylistId;

    /**
     * Rebuilds only when not yet started or when the playlist differs from the one cached by the
     * last createNotification. For example, a second call for the same playlist while started does
     * nothing. playlistId must not be null, because equals is called on it.
     */
    public void startNotification(String sectionId, String playlistId) {
        if(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)){
            return;
        }
        if (!mStarted || !playlistId.equals(mPlaylistId)) {

            // The callback only reports changes made after it is registered, so the current values
            // are pulled here first.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();
            Notification notification = createNotification();

            if (notification!=null) {

                // Unregistering before registering keeps mCb registered exactly once.
                mController.unregisterCallback(mCb);
                mController.registerCallback(mCb);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.guiaturistica1.next");
                // mIsLiveStream was just refreshed by createNotification, so the filter accepts
                // stop or pause to match the intent that addPlayPauseAction attached to this
                // notification.
                filter.addAction(mIsLiveStream ? "com.obvizo.guiaturistica1.stop" : "com.obvizo.guiaturistica1.pause");
                filter.addAction("com.obvizo.guiaturistica1.play");
                filter.addAction("com.obvizo.guiaturistica1.prev");
                // Drops an earlier registration, or each tap would arrive once per registration.
                try {
                    mMusicService.unregisterReceiver(this);
                } catch (IllegalArgumentException ex) {
                    // not registered yet
                }
                mMusicService.registerReceiver(this, filter);

                // Id 5 is the same id the callback reposts with notify and that stopNotification
                // cancels.
                mMusicService.startForeground(5, notification);
                mStarted = true;
            }
        }
    }

    /**
     * stopForeground(true) also removes the notification. unregisterReceiver throws
     * IllegalArgumentException when the receiver was never registered, which the catch absorbs.
     */
    public void stopNotification() {
        mStarted = false;
        mController.unregisterCallback(mCb);
        mMusicService.stopForeground(true);
        try {
            mNotificationManager.cancel(5);
            mMusicService.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            // ignore if the receiver is not registered.
        }
    }

    /**
     * Clearing the flag makes the next startNotification rebuild, even for the same playlist.
     */
    public void setStarted(boolean started){
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action==null){
            return;
        }
        switch (action) {
            case "com.obvizo.guiaturistica1.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.guiaturistica1.play":
                // Play asks the session to play the media id from the metadata last seen, so
                // mMetadata must already be set, as startNotification does.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;

            case "com.obvizo.guiaturistica1.stop":
                // Stop is only wired for live streams. The section's setting chooses the custom
                // ACTION_RESET over a plain stop. mSectionId comes from the last
                // createNotification.
                if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)){
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                }else{
                    mTransportControls.stop();
                }
                break;

            case "com.obvizo.guiaturistica1.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.guiaturistica1.prev":
                mTransportControls.skipToPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds only when the token changes, from null to a value or to a different value. The old
     * controller loses the callback, and the new one gets it only while mStarted is true.
     */
    private void updateSessionToken() throws RemoteException {

        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {

            if (mController != null) {
                mController.unregisterCallback(mCb);
            }

            mSessionToken = freshToken;

            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();

                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Tapping the notification opens the splash activity with the deep link as its data.
     * SINGLE_TOP reuses that activity if it is already on top.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        // This is the intent we want to launch when the user clicks the notification
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns an empty string unless both ids are present. For example, media id "s1" and item
     * "42" give the scheme followed by "#!section=s1&item=42". The section part is the
     * description's media id, not the __SECTION_ID__ value.
     */
    private String createInternalLink(MediaDescriptionCompat description){

        String urlText = "";

        String sectionid = description.getMediaId();
        String itemid = mMetadata.getString("__UNFORMATTED_ID__");
        if(!TextUtils.isEmpty(sectionid) && !TextUtils.isEmpty(itemid)){
            urlText = String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionid, itemid);

        }
        return urlText;
    }

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // On STOPPED or NONE, the service leaves the foreground but keeps the notification
            // (false), so it stays visible and can be dismissed. Any other state reposts a rebuilt
            // notification.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(5, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();

            if (notification != null) {
                mNotificationManager.notify(5, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // Rereads the service's token so that a replacement session gets a new controller.
            super.onSessionDestroyed();
            try {
                updateSessionToken();
            } catch (RemoteException e) {
                // Cant do anything about that
            }
        }
    };


    /**
     * Returns null until both metadata and playback state are known. As a side effect, it updates
     * mSectionId, mPlaylistId and mIsLiveStream, which startNotification and onReceive rely on.
     */
    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");

        // String.valueOf turns a missing section id into the text "null" before the lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, "media_channel");

        MediaDescriptionCompat description = mMetadata.getDescription();
        Bitmap art;
        String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        // Uses the cached big image for the URL and falls back to the audiotrack drawable when
        // none is returned. With no URL at all, it uses the app icon.
        if (artUrl != null && !artUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(artUrl);
            if(art==null){
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        }else{
             art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Index of the play/pause action, shown in the compact view
        int numActions = 0;
        // numActions counts only the previous button. With previous present, previous sits at 0
        // and play/pause at 1; without it, play/pause is at 0.
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            numActions++;
        }

        addPlayPauseAction(builder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        builder.setColorized(true);
        // The cancel button sends the media-stop key broadcast from createActionIntent.
        // setMediaSession links the notification to the session token.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(numActions)
                .setMediaSession(mSessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);
        // This may be switched off again by setNotificationPlaybackState when playback is not
        // running.
        if(!mIsLiveStream){
            builder.setUsesChronometer(true);
        }

        // While mStarted is false, this calls stopForeground(false) and leaves when/ongoing unset.
        // That includes the first build inside startNotification, which sets the flag only
        // afterwards.
        setNotificationPlaybackState(builder);

        return builder.build();
    }

    /**
     * Used as the MediaStyle cancel-button intent. It is a media-button broadcast with an
     * ACTION_DOWN key event whose key code is media stop.
     */
    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        // Request code 0 and no flags mean an existing matching PendingIntent is reused rather
        // than replaced.
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        final String label;
        final int icon;
        final PendingIntent intent;
        // While playing, the button pauses, or stops for a live stream, though its label is
        // label_pause in both cases. In any other state, it plays.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Backdating when by the position makes the chronometer show elapsed time. For
            // example, position 30000 ms sets when to 30 s ago, so it reads 0:30.
            builder
                    .setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if(!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }

        } else {
            // When not playing, or when the position is negative, the time display is hidden
            // entirely.
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

}
