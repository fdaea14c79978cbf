package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.manageapps.app_95125.R;

/**
 * The bound music player: streams a playlist of music rows (their K_MUSIC_URL, or a saved copy)
 * and tells its observers about each change. The playlist starts as the tracks of the music
 * autoplay feed HomeActivity's MediaPlayerTask loaded; playing starts at once when that feed had
 * start-up tracks.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final String TAG = MediaPlayerService.class.getName();

	/**
	 * Static, so observers registered before the service exists still hear from it. Copy-on-write
	 * lets an observer unregister while being notified.
	 */
	private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<IMediaPlayerObserver>();

	private final IBinder binder = new MediaStreamerBinder();
	/**
	 * Progress ticks and their observer calls run on the main thread.
	 */
	private final Handler handler = new Handler( Looper.getMainLooper() );
	private MediaPlayer player;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;
	private List<DataRow> playlist = new ArrayList<DataRow>();
	/**
	 * -1 means no track has been chosen yet.
	 */
	private int current = -1;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if( isPlaying() ) {
				// Whole seconds: 125400 ms gives 125, shown as "2:05".
				int position = player.getCurrentPosition() / 1000;
				int duration = player.getDuration();
				// Worked in long so long tracks cannot overflow: 90000 ms of 180000 gives 50. An
				// unknown duration (0 or less) gives 0.
				int percent = duration > 0 ? (int) ( player.getCurrentPosition() * 100L / duration ) : 0;
				for( IMediaPlayerObserver observer : observers ) {
					observer.handleProgressChanged( percent, String.format( "%d:%02d", position / 60, position % 60 ) );
				}
				// Reposts itself only while playing. releasePlayer removes it, and resume and
				// onPrepared start it again.
				handler.postDelayed( this, 1000 );
			}
		}
	};


	public class MediaStreamerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}


	public static void registerObserver( IMediaPlayerObserver observer ) {
		// A second registration of the same observer is ignored.
		if( !observers.contains( observer ) ) observers.add( observer );
	}

	public static void unRegisterObserver( IMediaPlayerObserver observer ) {
		observers.remove( observer );
	}


	@Override
	public IBinder onBind( Intent intent ) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager prefMan = PreferenceManager.get();
		// The feed is read only when the player is included. Start-up play begins at the first row
		// whose K_AUTOPLAY is "1".
		if( prefMan.getBoolean( PreferenceManager.Preferences.IS_PLAYER_INCLUDE ) ) {
			playlist = loadAutoplayTracks();
			if( prefMan.getBoolean( PreferenceManager.Preferences.IS_MUSIC_AT_STARTUP ) ) {
				for( int i = 0; i < playlist.size(); i++ ) {
					if( "1".equals( playlist.get( i ).getValue( R.string.K_AUTOPLAY ) ) ) {
						play( i );
						break;
					}
				}
			}
		}
	}//method: on create

	@Override
	public void onDestroy() {
		// The player goes before DESTROYED is announced, so observers never see a live player
		// after it.
		releasePlayer();
		setState( MediaPlayerStates.DESTROYED );
		super.onDestroy();
	}


	/** Plays the item: from the playlist when it is in it, else as a playlist of its own. */
	public void startStreaming( DataRow item ) {
		// A match is the same row object, or a row with the same non-empty K_GUID.
		int index = indexOf( item );
		if( index == -1 ) {
			// The old playlist is replaced, not added to.
			playlist = new ArrayList<DataRow>();
			playlist.add( item );
			index = 0;
		}
		play( index );
	}//method: start streaming

	/** Plays the current item, or the playlist from its start. */
	public void startStreaming() {
		// An empty playlist is reloaded from the feed; if it is still empty nothing plays.
		if( playlist.isEmpty() ) playlist = loadAutoplayTracks();
		// current of -1 starts at the first track.
		if( !playlist.isEmpty() ) play( Math.max( current, 0 ) );
	}

	public void pause() {
		if( isPlaying() ) {
			player.pause();
			setState( MediaPlayerStates.PAUSED );
		}
	}

	public void resume() {
		// Only a paused player resumes. Progress ticks stopped while paused, so they are posted
		// again.
		if( player != null && state == MediaPlayerStates.PAUSED ) {
			player.start();
			setState( MediaPlayerStates.PLAYING );
			handler.post( progress );
		}
	}

	public void playNextItem() {
		// At the last track this does nothing.
		if( hasNext() ) play( current + 1 );
	}

	public boolean isPlaying() {
		return player != null && state == MediaPlayerStates.PLAYING;
	}

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	public DataRow getCurrentPlayingItem() {
		return current >= 0 && current < playlist.size() ? playlist.get( current ) : null;
	}

	public List<DataRow> getCurrentPlaylist() {
		// The list itself, not a copy: changes made by a caller change what plays next.
		return playlist;
	}

	/** Passes the network's state to the observers; playing stops when the network goes away. */
	public void broadcastNetworkConnectionChanged( Boolean isNetworkUp ) {
		// isNetworkUp must not be null, since it is unboxed here.
		if( !isNetworkUp ) pause();
		for( IMediaPlayerObserver observer : observers ) {
			observer.handleNetworkStateChanged( isNetworkUp );
		}
	}


	@Override
	public void onPrepared( MediaPlayer mp ) {
		mp.start();
		setState( MediaPlayerStates.PLAYING );
		// REFRESH_TITLE and SHOW_NEXT/HIDE_NEXT are only announced; state stays PLAYING.
		setState( MediaPlayerStates.REFRESH_TITLE );
		setState( hasNext() ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT );
		handler.post( progress );
	}

	@Override
	public void onCompletion( MediaPlayer mp ) {
		// At the end of the playlist, current stays on the last track and COMPLETED is announced.
		if( hasNext() ) {
			play( current + 1 );
		} else {
			setState( MediaPlayerStates.COMPLETED );
		}
	}

	@Override
	public boolean onError( MediaPlayer mp, int what, int extra ) {
		L.e( TAG, "Playback error " + what + "/" + extra );
		releasePlayer();
		setState( MediaPlayerStates.IDLE );
		// True marks the error as handled, so MediaPlayer does not go on to call onCompletion.
		return true;
	}


	private void play( int index ) {
		// Any earlier player and its progress ticks go first, so only one plays.
		releasePlayer();
		current = index;
		// index must be within the playlist, or get throws.
		DataRow item = playlist.get( index );
		// A saved copy is played in preference to the URL.
		String source = item.getValue( R.string.K_SAVE_LOCATION );
		if( Utils.isEmpty( source ) ) source = item.getValue( R.string.K_MUSIC_URL );
		// PLAYING follows only from onPrepared.
		setState( MediaPlayerStates.LOADING );
		try {
			player = new MediaPlayer();
			player.setAudioStreamType( AudioManager.STREAM_MUSIC );
			player.setOnPreparedListener( this );
			player.setOnCompletionListener( this );
			player.setOnErrorListener( this );
			player.setDataSource( source );
			// Prepared off the main thread; onPrepared starts playing.
			player.prepareAsync();
		} catch( Exception e ) {
			L.e( TAG, "Cannot play " + source, e );
			releasePlayer();
			setState( MediaPlayerStates.IDLE );
		}
	}//method: play

	private boolean hasNext() {
		// With current at -1, any non-empty playlist has a next track.
		return current + 1 < playlist.size();
	}

	private int indexOf( DataRow item ) {
		String guid = item.getValue( R.string.K_GUID );
		for( int i = 0; i < playlist.size(); i++ ) {
			if( playlist.get( i ) == item || ( !Utils.isEmpty( guid ) && guid.equals( playlist.get( i ).getValue( R.string.K_GUID ) ) ) ) return i;
		}
		return -1;
	}

	private void releasePlayer() {
		handler.removeCallbacks( progress );
		if( player != null ) {
			player.release();
			player = null;
		}
	}

	private void setState( MediaPlayerStates newState ) {
		// These three are only announcements and leave the stored state as it was.
		if( newState != MediaPlayerStates.REFRESH_TITLE && newState != MediaPlayerStates.SHOW_NEXT
				&& newState != MediaPlayerStates.HIDE_NEXT ) state = newState;
		for( IMediaPlayerObserver observer : observers ) {
			// Every observer gets both calls, the typed one first.
			observer.handleStateChanged( newState );
			observer.handleStateChanged();
		}
	}//method: set state

	/** The tracks of the music autoplay feed, as DataAccess saved it (under the URL's hashCode). */
	private static List<DataRow> loadAutoplayTracks() {
		List<DataRow> tracks = new ArrayList<DataRow>();
		ConfigManager confMan = ConfigManager.get();
		// Without a ConfigManager the playlist is empty.
		if( confMan != null ) {
			// The file name is the URL's hashCode in decimal, which may be negative. Anything not
			// read as an AbstractDataRowModel gives no tracks.
			Object model = FileSystemAccessor.get().getReadFileToObject( String.valueOf( confMan.getMusicAutoplayUrl().hashCode() ) );
			if( model instanceof AbstractDataRowModel ) tracks.addAll( ( (AbstractDataRowModel) model ).getData() );
		}
		return tracks;
	}//method: load autoplay tracks

}//class: MediaPlayerService
