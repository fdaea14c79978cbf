package com.zalralor.devpackage.videos;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brightcove.player.view.BrightcoveVideoView;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.host.AppDriver;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos, from the app's start: the list's three orders, a video's detail, and the player each kind of video goes
 * to, with the home music paused and the play logged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class VideosTest {

	private static final String SEARCH = "android:search_src_text";

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	private static List<String> titles(AppDriver app) {
		ListAdapter rows = ((ListView) app.find("android:list")).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((DataRow) rows.getItem(i)).getValue("title"));
		}
		return titles;
	}

	private static String lastLink(AppDriver app) {
		Intent left = app.leftApp().get(app.leftApp().size() - 1);
		return left.getAction() + " " + left.getData();
	}

	private static boolean logged(AppDriver app, String guid) {
		return app.server().requests("GET", "/services/videos_play").stream().anyMatch(r -> r.query.contains("guid=" + guid));
	}

	@Test
	public void featuredPopularAndRecentEachOrderTheVideosByTheirField() {
		AppDriver app = AppDriver.startApp().click("Videos");
		assertEquals(VideoListActivity.class, app.current().getClass());
		assertEquals(Arrays.asList("Studio diary (locked)", "Tour film", "Acoustic session", "Live at Lakeside Hall",
				"Night Lines (official video)"), titles(app)); // sort_pos, highest first
		assertEquals("⚷", ((TextView) app.find("video_indicator")).getText().toString());
		assertEquals(Arrays.asList("Live at Lakeside Hall", "Night Lines (official video)", "Tour film", "Acoustic session",
				"Studio diary (locked)"), titles(app.click("POPULAR")));
		assertEquals(Arrays.asList("Acoustic session", "Night Lines (official video)", "Studio diary (locked)",
				"Live at Lakeside Hall", "Tour film"), titles(app.click("RECENT")));
	}

	@Test
	public void aVideosDetailShowsItsInfoAndLikesBuysAndPlaysFromItsAppBar() {
		AppDriver app = AppDriver.startApp().waitFor(2000).click("Search").type(SEARCH, "night").enter(SEARCH)
				.click("Night Lines (official video)");
		assertEquals(VideoDetailActivity.class, app.current().getClass());
		assertEquals("Posted May 01, 2024", ((TextView) app.find("pub_date_tv")).getText().toString());
		assertTrue(shadowOf((WebView) app.find("webContainer")).getLastLoadDataWithBaseURL().data.contains("Shot in one night"));
		assertNotNull(app.find("♡"));
		app.click("Buy video");
		assertEquals("android.intent.action.VIEW " + app.server().url() + "/store/night-lines.html", lastLink(app));
		app.click("COMMENTS");
		assertTrue(app.server().requests("GET", "/services/comments").stream().anyMatch(r -> r.query.contains("video")));

		app.click("appbar").waitFor(500);
		assertEquals("android.intent.action.VIEW " + app.server().url() + "/media/night-lines.m3u8", lastLink(app));
		assertFalse(MediaPlayerTask.getMediaStreamer().isPlaying());
		assertTrue(logged(app, "v1"));
	}

	@Test
	public void eachVideoGoesToThePlayerItsIdsOrUrlCallFor() {
		AppDriver app = AppDriver.startApp().waitFor(2000).click("Videos");
		MediaPlayerService music = MediaPlayerTask.getMediaStreamer();
		assertTrue(music.isPlaying());
		app.click("Tour film").waitFor(500); // Brightcove ids
		assertEquals(BrightCoveActivity.class, app.current().getClass());
		BrightcoveVideoView brightcove = (BrightcoveVideoView) app.find("video_view");
		assertEquals("4001", brightcove.getList().get(0).getStringProperty("id"));
		assertTrue(brightcove.isPlaying());
		assertFalse(music.isPlaying());
		assertTrue(logged(app, "v4"));

		app.back().click("Live at Lakeside Hall").waitFor(500); // a web video
		assertEquals(GenericVideoActivity.class, app.current().getClass());
		assertTrue(((VideoView) app.find("generic_video_view")).isPlaying());
		assertTrue(logged(app, "v2"));

		app.back().click("Acoustic session").waitFor(500); // a YouTube embed, with the YouTube app installed
		assertEquals(VideoListActivity.class, app.current().getClass());
		assertEquals("android.intent.action.VIEW vnd.youtube:yt42", lastLink(app));
		assertTrue(logged(app, "v5"));
	}
}
