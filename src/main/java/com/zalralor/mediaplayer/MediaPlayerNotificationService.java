/*
 * Runs a foreground service that shows a custom-layout notification with track, artist, thumbnail
 * and play, pause, next and close buttons. In onCreate it registers an observer with
 * MediaPlayerHelper, and player state changes then drive the notification. The first PLAYING state
 * creates it through startForeground and takes a Wi-Fi lock; later states rebuild it or toggle its
 * buttons and repost it under the same id. Button taps return as intents to onStartCommand, which
 * maps them to helper calls. A null notification field means none is showing; removeNotification
 * resets it and releases the lock.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_95125.R;

/**
 * Create and manage the Music Player Notification.
 *
 */
public class MediaPlayerNotificationService extends AbstractService {
	public static final String TAG = MediaPlayerNotificationService.class.getName();
	/**
	 * These action strings link the PendingIntents built in buildNotificationPlayer to the checks
	 * in onStartCommand, so both sides must use the same values.
	 */
	public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
	public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
	public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
	
	private Notification notification;
	private RemoteViews notificationPlayer;
	private NotificationCompat.Builder mBuilder;
	private WifiLock wifiLock;
	private NotificationManager notificationMan;
	private MediaPlayerHelper mediaPlayerHelper;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayerHelper = MediaPlayerHelper.getInstance();
		// Registered here and unregistered in onDestroy, so state callbacks reach this service
		// only while it is alive.
		mediaPlayerHelper.registerObserver(observer);
		notificationMan = (NotificationManager) App.get().getSystemService(NOTIFICATION_SERVICE);
		L.d(TAG, "onCreate()");
	}
	
	@Override
	public void onDestroy() {
		removeNotification();
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_PLAY.equals(action)) {
				// The isPlaying guard matters because togglePlay pauses when playing; a PLAY tap
				// on a playing track therefore leaves it alone.
				if (!mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
					GATrackingHelper.trackPlayTrack();
				}
			} else if (ACTION_PAUSE.equals(action)) {
				if (mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
				}
			} else if (ACTION_NEXT.equals(action)) {
				mediaPlayerHelper.playNextItem();
			} else if (ACTION_CANCEL.equals(action)) {
				// Once the notification is removed, PAUSED and IDLE updates skip it because the
				// field is null, so it stays hidden until a PLAYING state recreates it.
				mediaPlayerHelper.pause();
				removeNotification();
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which is why the
		// intent is null-checked above.
		return START_STICKY;
	}
	
	private void showPlay() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
		}
	}
	
	private void showPause() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
		}
	}
	
	private void buildNotification() {
		// Expects a current item; it is reached from the PLAYING and REFRESH_TITLE paths, after
		// playback has begun.
		DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
		String guid = currentItem.getValue(R.string.K_GUID);
		String songTitle = currentItem.getValue(R.string.K_TITLE);
		String artist = currentItem.getValue(R.string.K_ARTIST);
		String thumbUrl = UrlUtils.getListImageUrl(currentItem);
		CharSequence tickerText = buildTickerText(artist, songTitle);
		
		mBuilder.setTicker(tickerText);
		mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));
		
		// The music detail screen opens only when the has_music_section preference is set;
		// otherwise the home screen opens.
		Class activityClass = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;
		Intent notificationIntent = new Intent(this, activityClass);
		notificationIntent.putExtra("guid", guid);
		notificationIntent.putExtra("artist", artist);
		notificationIntent.putExtra("song", songTitle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of the existing
		// PendingIntent, so a tap opens the track now playing rather than the first one shown.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(contentIntent);
		notification = mBuilder.build();
	}
	
	private void clearNotification() {
		// Reuses the same RemoteViews with loading text, an empty artist and no thumbnail URL, so
		// only the default icon is shown.
		mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
		notification = mBuilder.build();
		updateNotification();
	}
	
	private String buildTickerText(String artist, String songTitle) {
		return Strings.build(getResources().getString(R.string.now_playing), " ", songTitle, " ", "-", " ", artist);
	}
	
	private RemoteViews buildNotificationPlayer(String artist, String songTitle, String thumbUrl) {
		// The RemoteViews is created once and then mutated on every build, so button visibility
		// set by showPlay, showPause or the observer persists across rebuilds.
		if (notificationPlayer == null) {
			notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		}
		
		notificationPlayer.setTextViewText(R.id.track, songTitle);
		notificationPlayer.setTextViewText(R.id.artist, artist);
		// The default icon is set first and is replaced later, when Glide delivers the bitmap; a
		// failed load shows the placeholder image.
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
		
		if (!Utils.isEmpty(thumbUrl)) {
			Glide.with(getApplicationContext())
					.load(thumbUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(true)
					.error(Utils.getPlaceholderId())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
							// Runs asynchronously; if the notification has been removed by then,
							// updateNotification does nothing.
							updateNotification();
						}
					});
		}
		
		if (mediaPlayerHelper.isPlaying()) {
			showPause();
		} else {
			showPlay();
		}
		
		// The next button appears only when the playlist holds two or more items; a single item or
		// no service hides it.
		if (mediaPlayerHelper.getPlaylistCount() > 1) {
			notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
		} else {
			notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
		}
		
		Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
		playIntent.setAction(ACTION_PLAY);
		// All four PendingIntents share request code 0 and the same target, but their different
		// actions make Intent.filterEquals treat them as distinct, so each button keeps its own
		// intent.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
		
		Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);
		
		Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
		nextIntent.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
		
		Intent closeIntent = new Intent(this, MediaPlayerNotificationService.class);
		closeIntent.setAction(ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		
		return notificationPlayer;
	}
	
	private void createNotification() {
		try {
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			buildNotification();
			// TAG.hashCode() is the id that notify and cancel also use, so later updates replace
			// this notification instead of adding a new one.
			startForeground(TAG.hashCode(), notification);
			
			// Prevents Wifi from getting disabled while playing music...
			wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			// WifiLock is reference-counted by default, so acquiring it twice would need two
			// releases before it is actually let go.
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		} catch (Exception e) {
			// If anything here throws, notification may stay null, and the next PLAYING state
			// retries creation.
			L.e(TAG, "Error in createNotification", e);
		}
	}
	
	private void removeNotification() {
		stopForeground(true);
		notificationMan.cancel(TAG.hashCode());
		// Clearing the field sends the next PLAYING state back through createNotification and
		// makes the other observer paths skip updates.
		notification = null;
		
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}
	
	private void updateNotification() {
		if (notification != null) {
			notificationMan.notify(TAG.hashCode(), notification);
		}
	}
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			L.d(TAG, "********* New Play State " + state.toString());
			// States are grouped by the controls they need: PLAYING shows pause, the three stopped
			// states show play, and LOADING and DESTROYED show loading content.
			switch (state) {
				case PLAYING:
					makeControlsForPlayingState();
					break;
				case LOADING:
					makeControlsForLoadingState();
					break;
				case PAUSED:
				case COMPLETED:
				case IDLE:
					makeControlsForPausedState();
					break;
				case REFRESH_TITLE:
					updatePlayerContent(false);
					break;
				case DESTROYED:
					updatePlayerContent(true);
					break;
				case SHOW_NEXT:
					showNextControls();
					break;
				case HIDE_NEXT:
					hideNextControls();
					break;
				default:
					// Any state not listed above is treated like LOADING.
					makeControlsForLoadingState();
					break;
			}
		}
		
		private void hideNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
				updateNotification();
			}
		}
		
		private void showNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
				updateNotification();
			}
		}
		
		/**
		 * With clear set to true, the notification shows loading content; with false, it is
		 * rebuilt from the item now playing and reposted.
		 */
		private void updatePlayerContent(boolean clear) {
			if (notification != null) {
				if (clear) {
					clearNotification();
				} else {
					buildNotification();
					updateNotification();
				}
			}
		}
		
		private void makeControlsForLoadingState() {
			updatePlayerContent(true);
		}
		
		private void makeControlsForPausedState() {
			if (notification != null) {
				showPlay();
				updateNotification();
			}
		}
		
		private void makeControlsForPlayingState() {
			// The first PLAYING state creates the notification; later ones swap the button and
			// refresh the track details.
			if (notification == null) {
				createNotification();
			} else {
				showPause();
				updatePlayerContent(false);
			}
		}
		
		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			// Whether the network went up or down, the buttons switch to play and the notification
			// is then removed, so the repost is cancelled right away.
			makeControlsForPausedState();
			removeNotification();
		}
	}
	
	
}
