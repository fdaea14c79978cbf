package com.zalralor.devpackage.comments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.GoogleMap;
import com.zalralor.devpackage.events.EventsTest;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Comment threads: reading and paging, posting (with a photo), replies, my comments, and the fan wall's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() {
		// Every test here runs signed in as this Facebook account. tearDown clears it so later
		// tests start signed out.
		LoginManager.setTestAccount(new Profile("fb1", "Fan One", Uri.parse("http://127.0.0.1/fan.png")));
	}

	@After
	public void tearDown() {
		LoginManager.setTestAccount(null);
	}

	static AppDriver openFanWall() {
		return EventsTest.open("Fan Wall");
	}

	/** Posting asks to log in: the age gate, then the sign-in dialog with Facebook. */
	static AppDriver logIn(AppDriver app) {
		// The first tap on post lands on the age gate. Only the second tap, after the gate, opens
		// the sign-in dialog.
		app.click("post_icon");
		EventsTest.passAgeGate(app);
		return app.click("post_icon").click("Facebook");
	}

	@Test
	public void threadPagesInAsItIsScrolledAndItsSpinnerStopsAtTheEnd() {
		AppDriver app = EventsTest.openEvent("Summer Tour: Chicago").click("COMMENTS");
		RecyclerView thread = (RecyclerView) app.find("recyclerview");
		// Pages of 42: 42, 84, then 90 once the last 6 arrive. The count always holds one row
		// beyond the comments.
		assertEquals(42 + 1, thread.getAdapter().getItemCount());
		// The newest comment, note 90, is on the first page. Note 1 only comes with the last one.
		assertTrue(app.screen().contains("Chicago note 90"));
		// Scrolling well past the end loads the next page. settle lets that load finish before the
		// count is read.
		thread.scrollBy(0, 100000);
		app.settle();
		assertEquals(84 + 1, thread.getAdapter().getItemCount());
		thread.scrollBy(0, 100000);
		app.settle();
		assertEquals(90 + 1, thread.getAdapter().getItemCount());
		// The closing quote keeps this from matching notes 10 to 19.
		assertTrue(app.screen().contains("Chicago note 1\""));
		// After the last page the loading spinner is gone.
		assertNull(app.find("load_more_progress"));
	}

	@Test
	public void pullingTheWallDownShowsAnotherFansNewComment() throws Exception {
		AppDriver app = openFanWall();
		// Another device posts straight to the server, so this screen knows nothing of it until it
		// reloads.
		HttpURLConnection post = (HttpURLConnection) new URL(app.server().url()
				+ "/services/comments_post?type=fanwall&guid=95125&parent_id=0&device_id=other").openConnection();
		post.setDoOutput(true);
		// Form-encoded: '+' is a space and %3F is '?'.
		post.getOutputStream().write("body=Anyone+near+the+stage%3F".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, post.getResponseCode());
		assertFalse(app.screen().contains("Anyone near the stage?"));
		// Dragging the list down 400 pixels is the pull to refresh.
		assertTrue(app.drag("recyclerview", 400).screen().contains("#comment_tv \"Anyone near the stage?\""));
	}

	@Test
	public void emptyCommentRefusedAndPostedOneShowsInTheThread() {
		AppDriver app = logIn(EventsTest.openEvent("Summer Tour: New York").click("COMMENTS"));
		// Posting with no text shows the error toast and stores nothing.
		app.click("post_icon");
		assertEquals("Could not post. Please try again.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(0, app.server().kept("comments").size());
		app.type("comment_text", "Great show").click("post_icon");
		// 101 is the New York event's id, so the comment is tied to its event.
		assertEquals("101", app.server().kept("comments").get(0).get("item_id"));
		assertTrue(app.screen().contains("#comment_tv \"Great show\""));
	}

	@Test
	public void commentWithAPhotoFromTheGallery() throws Exception {
		AppDriver app = logIn(openFanWall()).click("photo_icon").click("Choose a photo");
		// createTempFile has already made the file, so the copy needs REPLACE_EXISTING or it
		// fails.
		File photo = File.createTempFile("photo", ".png");
		Files.copy(new File("stubs/server/data/content/img/red.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(app.find("photo_attached"));
		app.type("comment_text", "Our seats").click("post_icon");
		Map<String, String> posted = app.server().kept("comments").get(0);
		assertEquals("Our seats", posted.get("body"));
		// The picture is uploaded first, and the comment carries its URL.
		assertTrue(posted.get("image").contains("/uploads/"));
		assertTrue(app.screen().contains("#comment_tv \"Our seats\""));
	}

	@Test
	public void commentWithAPhotoFromTheCamera() throws Exception {
		AppDriver app = logIn(openFanWall()).click("photo_icon").click("Take a photo");
		// The camera intent names where the shot goes. The test writes the picture there, then
		// answers with no data, as a camera does.
		Uri shot = app.leftApp().get(app.leftApp().size() - 1).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream out = app.current().getContentResolver().openOutputStream(shot)) {
			out.write(Files.readAllBytes(new File("stubs/server/data/content/img/red.png").toPath()));
		}
		app.answer(Activity.RESULT_OK, null);
		assertNotNull(app.find("photo_attached"));
		app.type("comment_text", "From my seat").click("post_icon");
		Map<String, String> posted = app.server().kept("comments").get(0);
		assertTrue(posted.get("image").contains("/uploads/"));
		assertTrue(app.screen().contains("#comment_tv \"From my seat\""));
	}

	@Test
	public void repliesPostedReportedAndShared() {
		AppDriver app = logIn(openFanWall()).click("Front row tonight!");
		assertEquals(CommentsRepliesActivity.class, app.current().getClass());
		app.type("comment_text", "Me too").click("post_icon");
		// A reply carries its parent comment's id, w1.
		assertEquals("w1", app.server().kept("comments").get(0).get("parent_id"));
		assertTrue(app.screen().contains("#comment_tv \"Me too\""));
		// Flagging asks for confirmation first, then sends one flag request.
		app.click("icon_toolbar_button").click("Yes");
		assertEquals(1, app.server().requests("GET", "/services/flag_comment").size());
		app.click("↗").click("Twitter");
		// Sharing to Twitter sends the comment as the "text" parameter.
		assertEquals("Front row tonight!", app.leftApp().get(app.leftApp().size() - 1).getData().getQueryParameter("text"));
	}

	@Test
	public void myCommentsListedAndDeleted() {
		AppDriver app = logIn(openFanWall());
		app.type("comment_text", "Mine").click("post_icon");
		app.back().click("Account");
		((android.widget.ListView) app.find("user_info_list")).setSelection(2);
		app.settle().click("My comments");
		assertEquals(CommentsActivity.class, app.current().getClass());
		assertTrue(app.screen().contains("\"Mine\""));
		// Tick a comment, delete, confirm. One delete request is sent and the list is left empty.
		app.click("checkbox_delete").click("icon_toolbar_button").click("Yes");
		assertEquals(1, app.server().requests("GET", "/services/comments_delete").size());
		assertTrue(app.screen().contains("No comments yet. Be the first!"));
	}

	@Test
	public void fanWallMapMarksCommentsWithALocationAndPhotosShowTheirPictures() {
		AppDriver app = openFanWall();
		assertTrue(app.screen().contains("Who else is going to Boston?"));
		app.click("MAP");
		// carl's comment has no location, so it gets no marker.
		assertTrue(app.screen().contains("\"anna\"") && app.screen().contains("\"ben\"") && !app.screen().contains("\"carl\""));
		app.click("anna").click("Front row tonight!");
		assertEquals(CommentsRepliesActivity.class, app.current().getClass());
		app.back();
		app.click("PHOTOS");
		android.widget.GridView photos = (android.widget.GridView) app.find("photos_grid");
		// Only the two comments with pictures show in the photos grid.
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(photos.getChildAt(0), 0, photos.getAdapter().getItemId(0));
		assertEquals(PhotosGalleryActivity.class, app.settle().current().getClass());
	}
}
