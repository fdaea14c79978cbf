package com.zalralor.devpackage.music;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.host.AppDriver;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Music and discography, from the app's start: the tracks and albums, a track's play icon and detail, an album, the
 * discography list and coverflow, and a discography album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class MusicTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	private static String text(AppDriver app, String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/**
	 * The last intent sent out of the app, given as its action and data.
	 */
	private static String lastLink(AppDriver app) {
		Intent left = app.leftApp().get(app.leftApp().size() - 1);
		return left.getAction() + " " + left.getData();
	}

	private static String info(AppDriver app) {
		// Opens the INFO tab and returns the HTML last loaded into its web view.
		return shadowOf((WebView) app.click("INFO").find("webContainer")).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void musicShowsItsHeaderTheTracksAndTheAlbumsThatHaveTracks() {
		AppDriver app = AppDriver.startApp().click("Music");
		assertEquals(MusicActivity.class, app.current().getClass());
		// A GlideDrawable background shows the header image was loaded through Glide.
		assertTrue(app.find("collapsing_toolbar").getBackground() instanceof GlideDrawable);
		assertEquals("Slow River", text(app, "album_tv#2"));
		assertEquals("⚷", text(app, "status_tv#3")); // Bonus Demo, locked by email
		assertEquals("►", text(app, "status_tv#4")); // hidden too, but only a share or an email unlocks a track

		app.click("ALBUMS");
		assertNotNull(app.find("First Light"));
		assertNull(app.find("Lost Tapes")); // no track of it in the list
	}

	@Test
	public void aRowsIconPlaysAndPausesItsTrackAndFollowsThePlayer() {
		// Waiting 2000 ms first lets the start-up track begin, so row 1 already shows the pause
		// sign.
		AppDriver app = AppDriver.startApp().waitFor(2000).click("Music");
		MediaPlayerService player = MediaPlayerTask.getMediaStreamer();
		assertEquals("‖", text(app, "status_tv#1")); // the start-up track

		// Row 2's icon starts its track, and 1500 ms lets the stream begin.
		app.click("status_layout#2").waitFor(1500);
		assertEquals("Slow River", player.getCurrentPlayingItem().getValue("title"));
		assertTrue(player.isPlaying());
		// Only the playing row shows "‖". Row 1 went back to "►".
		assertEquals("►", text(app, "status_tv#1"));
		assertEquals("‖", text(app, "status_tv#2"));
		assertTrue(app.screen().contains("#track \"Slow River\""));

		app.click("status_layout#2");
		// A second click on the same icon pauses at once, with no wait.
		assertFalse(player.isPlaying());
		assertEquals("►", text(app, "status_tv#2"));
		app.click("Slow River"); // its detail resumes it
		assertEquals(MusicDetailActivity.class, app.current().getClass());
		assertTrue(player.isPlaying());

		app.back().click("status_layout#3");
		// Row 3 is the locked Bonus Demo, so its icon leads to the unlock screen instead of
		// playing.
		assertEquals(ContentUnlockActivity.class, app.current().getClass());
	}

	@Test
	public void aTracksDetailPlaysItShowsLyricsAndNotesAndBuysLikesAndKeepsIt() {
		// Opening the detail starts the track, and 1500 ms lets it play.
		AppDriver app = AppDriver.startApp().click("Music").click("Slow River").waitFor(1500);
		assertEquals("Sample Band", text(app, "news_date"));
		assertEquals("Night Lines", text(app, "add_info"));
		assertEquals("Slow River", MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().getValue("title"));
		assertTrue(MediaPlayerTask.getMediaStreamer().isPlaying());
		assertNotNull(app.click("LYRICS").find("Down by the slow river..."));
		assertNotNull(app.click("NOTES").find("Recorded live in one take."));

		app.click("Buy track");
		assertEquals("android.intent.action.VIEW " + app.server().url() + "/store/night-lines.html", lastLink(app));
		app.click("♡");
		// The like is posted with the track's guid and the controller name.
		assertEquals("m2", app.server().kept("likes").get(0).get("guid"));
		assertEquals("MusicDetailViewController", app.server().kept("likes").get(0).get("controller"));
		app.click("☆");
		assertEquals("Added to favorites", app.toasts().get(app.toasts().size() - 1));
		assertEquals("‖", text(app.back(), "status_tv#2")); // the list's icons follow what played meanwhile
	}

	@Test
	public void thePlayersNotificationOpensThePlayingTracksDetailAndItPlaysOn() {
		// The 2000 ms wait lets the start-up track play, so its notification exists to be clicked.
		AppDriver app = AppDriver.startApp().waitFor(2000).clickNotification("Night Lines");
		assertEquals(MusicDetailActivity.class, app.current().getClass());
		assertEquals("m1", app.current().getIntent().getStringExtra("guid"));
		assertEquals("Sample Band", text(app.waitFor(500), "news_date"));
		assertTrue(MediaPlayerTask.getMediaStreamer().isPlaying()); // not restarted: a new stream would still be loading
	}

	@Test
	public void anAlbumShowsItsOwnTracksItsInfoAndCommentsAndBuysIt() {
		AppDriver app = AppDriver.startApp().click("Music").click("ALBUMS").click("First Light");
		assertEquals(AlbumDetailActivity.class, app.current().getClass());
		assertEquals("Sample Records", text(app, "news_date"));
		assertEquals("2019", text(app, "add_info"));
		assertNotNull(app.find("Bonus Demo"));
		// Slow River belongs to Night Lines, so it is absent from First Light's tracks.
		assertNull(app.find("Slow River"));
		assertTrue(info(app).contains("The debut."));

		app.click("COMMENTS");
		// The album's comments are requested with a query naming discography.
		assertTrue(app.server().requests("GET", "/services/comments").stream().anyMatch(r -> r.query.contains("discography")));
		app.click("Buy album");
		assertEquals("android.intent.action.VIEW " + app.server().url() + "/store/first-light.html", lastLink(app));
	}

	@Test
	public void theDiscographyListTogglesToACoverflowWhoseCoverOpensAndLongPressShowsIt() {
		AppDriver app = AppDriver.startApp().click("Albums");
		assertEquals(DiscographyListActivity.class, app.current().getClass());
		assertNotNull(app.find("2019 - Sample Records"));

		app.click("icon_toolbar_button");
		assertEquals(DiscographyCoverflowActivity.class, app.current().getClass());
		assertEquals("Night Lines", text(app, "title"));
		app.longClick("coverflow");
		// A long press on the coverflow shows the selected cover full size, passed as the
		// thumbnail extra.
		assertEquals(PhotoViewActivity.class, app.current().getClass());
		assertEquals(app.server().url() + "/img/purple.png", app.current().getIntent().getStringExtra("thumbnail"));

		AdapterView<?> covers = (AdapterView<?>) app.back().find("coverflow");
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		app.settle();
		assertEquals(DiscographyDetailActivity.class, app.current().getClass());
		// Cover 0 is Night Lines, d1. First Light is d2.
		assertEquals("d1", app.current().getIntent().getStringExtra("guid"));
		// The coverflow's toggle returns to the list.
		assertEquals(DiscographyListActivity.class, app.back().click("icon_toolbar_button").current().getClass());
	}

	@Test
	public void aDiscographyAlbumShowsItsLabelYearInfoAndCommentsAndBuysAndSharesIt() {
		AppDriver app = AppDriver.startApp().click("Albums").click("First Light");
		assertEquals(DiscographyDetailActivity.class, app.current().getClass());
		assertTrue(app.server().requests("GET", "/services/discography_detail").get(0).query.contains("guid=d2"));
		assertEquals("First Light", text(app, "news_title"));
		assertEquals("Sample Records", text(app, "news_date"));
		assertEquals("2019", text(app, "add_info"));
		assertTrue(info(app).contains("The debut, recorded in a barn."));

		app.click("COMMENTS");
		assertTrue(app.server().requests("GET", "/services/comments").stream().anyMatch(r -> r.query.contains("discography")));
		app.click("Buy album");
		assertEquals("android.intent.action.VIEW " + app.server().url() + "/store/first-light.html", lastLink(app));

		// Sharing goes through the age gate first.
		app.click("↗").click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit").click("Twitter");
		// The shared text is the info text, a space, then the album's store link.
		assertEquals("The debut, recorded in a barn. " + app.server().url() + "/store/first-light.html",
				app.leftApp().get(app.leftApp().size() - 1).getData().getQueryParameter("text"));
	}
}
