package com.zalralor.devpackage.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tour dates: the list with its tabs and sorts, sessions by day, an event's detail, going and cancel,
 * and its photos with the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class EventsTest {

	@After
	public void tearDown() {
		LoginManager.setTestAccount(null);
	}

	/** The app started as the launcher starts it, then the home tab opened. */
	public static AppDriver open(String tab) {
		return AppDriver.startApp().click(tab);
	}

	public static AppDriver openEvent(String title) {
		return open("Tour").click(title);
	}

	/** The user gives a birth date of 1990 on the age gate the app shows. */
	public static void passAgeGate(AppDriver app) {
		assertEquals(AgeGateActivity.class, app.current().getClass());
		long now = SystemClock.uptimeMillis();
		app.find("birthday").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		((DatePickerDialog) app.dialog()).updateDate(1990, 0, 1);
		app.click("OK").click("Submit");
	}

	@Test
	public void listShowsUpcomingPastAndMyEventsAndSorts() {
		AppDriver app = open("Tour");
		assertEquals(EventsListActivity.class, app.current().getClass());
		String upcoming = app.screen();
		assertTrue(upcoming.contains("UPCOMING") && upcoming.contains("PAST") && upcoming.contains("MY EVENTS"));
		assertTrue(upcoming.indexOf("Summer Tour: New York") < upcoming.indexOf("Summer Tour: Chicago"));
		app.click("icon_toolbar_button").click("A to Z");
		assertTrue(app.screen().indexOf("Summer Tour: Chicago") < app.screen().indexOf("Summer Tour: New York"));
		String past = app.click("PAST").screen();
		assertTrue(past.indexOf("Autumn Tour: Austin") < past.indexOf("Spring Tour: Boston") && !past.contains("Summer Tour"));
		past = app.click("icon_toolbar_button").click("Date").screen();
		assertTrue(past.indexOf("Spring Tour: Boston") < past.indexOf("Autumn Tour: Austin"));
		assertTrue(app.click("UPCOMING").screen().indexOf("Summer Tour: New York") < app.screen().indexOf("Summer Tour: Chicago"));
		assertTrue(app.click("MY EVENTS").screen().contains("Events you are going to appear here."));
	}

	@Test
	public void sessionsListedUnderTheirDay() {
		AppDriver app = open("Sessions");
		assertEquals(EventsSessionsListActivity.class, app.current().getClass());
		String screen = app.screen();
		assertTrue(screen.indexOf("Opening keynote") < screen.indexOf("Songwriting workshop"));
		RecyclerView list = (RecyclerView) app.find("recycler_view");
		EventsSessionsListAdapter days = (EventsSessionsListAdapter) list.getAdapter();
		assertEquals(days.getHeaderId(0), days.getHeaderId(1));
		assertNotEquals(days.getHeaderId(1), days.getHeaderId(2));
		RecyclerView.ViewHolder header = days.onCreateHeaderViewHolder(list);
		days.onBindHeaderViewHolder(header, 2);
		assertEquals("Thursday, June 13", ((TextView) header.itemView.findViewById(R.id.date_text)).getText().toString());
		app.click("Closing set");
		assertEquals(EventDetailActivity.class, app.current().getClass());
		assertTrue(app.screen().contains("JUN 13 2030 8:00 PM To 10:00 PM"));
	}

	@Test
	public void detailShowsTheEventWithMapTicketsAndTabs() {
		AppDriver app = openEvent("Summer Tour: New York");
		String screen = app.screen();
		assertTrue(screen.contains("New York, NY, The Arena") && screen.contains("JUN 12 2030 8:00 PM"));
		assertTrue(shadowOf((WebView) app.find("webContainer")).getLastLoadDataWithBaseURL().data.contains("Doors at 7pm."));
		app.click("event_location");
		assertEquals("geo:40.7505,-73.9934?q=New York, NY, The Arena", app.leftApp().get(0).getDataString());
		app.click("Buy tickets");
		assertTrue(app.current().getIntent().getStringExtra("url").endsWith("/store/tickets.html"));
		app.back().click("☆").click("♡");
		assertEquals("101", app.server().kept("favorites").get(0).get("content_guid"));
		assertEquals("101", app.server().kept("likes").get(0).get("guid"));
		app.click("↗");
		passAgeGate(app);
		app.click("Twitter");
		assertTrue(app.leftApp().get(app.leftApp().size() - 1).getData().getQueryParameter("text").startsWith("Summer Tour: New York at The Arena."));
		app.click("PHOTOS");
		assertEquals("Event info : Photos tab", App.getTracker().getHits().get(App.getTracker().getHits().size() - 1).get("screenName"));
		assertTrue(app.click("COMMENTS").screen().contains("comment_text"));
	}

	@Test
	public void goingAfterLoginThenCancel() {
		LoginManager.setTestAccount(new Profile("fb1", "Fan One", Uri.parse("http://127.0.0.1/fan.png")));
		AppDriver app = openEvent("Summer Tour: New York").click("GOING").click("I'm going");
		passAgeGate(app);
		app.click("I'm going").click("Facebook");
		assertEquals(1, app.server().kept("going").size());
		assertTrue(app.screen().contains("\"You\"") && app.screen().contains("#counter_text \"3\""));
		app.click("Yes");
		Intent calendar = app.leftApp().get(app.leftApp().size() - 1);
		assertEquals("New York NY", calendar.getStringExtra(CalendarContract.Events.TITLE));
		app.click("Cancel");
		assertEquals(0, app.server().kept("going").size());
		String[] calendarEntry = shadowOf(app.current().getContentResolver()).getDeleteStatements().get(0).getSelectionArgs();
		assertEquals("New York NY", calendarEntry[1]);
		assertTrue(app.screen().contains("I'm going") && app.screen().contains("#counter_text \"2\""));
		app.click("anna");
		assertEquals(UserProfileActivity.class, app.current().getClass());
		assertTrue(app.screen().contains("#nickname \"anna\""));
	}

	@Test
	public void pastEventSaysIWentAndMyEventsListsItUntilCancelled() {
		LoginManager.setTestAccount(new Profile("fb1", "Fan One", Uri.parse("http://127.0.0.1/fan.png")));
		AppDriver app = open("Tour").click("PAST").click("Spring Tour: Boston").click("GOING").click("I went");
		passAgeGate(app);
		app.click("I went").click("Facebook");
		assertEquals("103", app.server().kept("going").get(0).get("show_id"));
		assertNull(app.dialog());
		assertTrue(app.back().click("MY EVENTS").screen().contains("Spring Tour: Boston"));
		app.click("Spring Tour: Boston").click("GOING").click("Cancel").back();
		assertTrue(app.screen().contains("Events you are going to appear here.") && !app.screen().contains("Spring Tour: Boston"));
	}

	@Test
	public void cancellingGoingKeepsALongerSavedIdThatContainsTheEventsId() {
		AppDriver app = AppDriver.startApp();
		PreferenceManager.get().setString("myEvents", "1101,101,");
		app.click("Tour").click("Summer Tour: New York").click("GOING").click("Cancel");
		assertEquals("1101,", PreferenceManager.get().getString("myEvents", ""));
	}

	@Test
	public void photoShotWithTheCameraIsPosted() throws Exception {
		AppDriver app = openEvent("Summer Tour: New York").click("GOING").click("I'm going");
		passAgeGate(app);
		app.back().click("Summer Tour: New York").click("PHOTOS").click("Upload a photo").click("Take a photo");
		Uri shot = app.leftApp().get(app.leftApp().size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] picture = Files.readAllBytes(new File("stubs/server/data/content/img/red.png").toPath());
		try (OutputStream out = app.current().getContentResolver().openOutputStream(shot)) {
			out.write(picture);
		}
		app.answer(Activity.RESULT_OK, null).type("caption", "Encore").click("Upload a photo");
		Map<String, String> posted = app.server().kept("photos").get(0);
		assertEquals("Encore", posted.get("caption"));
		assertEquals(picture.length, new URL(posted.get("image")).openConnection().getContentLength());
	}

	@Test
	public void photoUploadedAfterTheAgeGateAndLockedPhotoAsksToUnlock() throws Exception {
		AppDriver app = openEvent("Summer Tour: New York").click("PHOTOS");
		assertNull(app.find("upload_photo_button"));
		app.click("GOING").click("I'm going");
		passAgeGate(app);
		app.back().click("Summer Tour: New York").click("PHOTOS").click("Upload a photo").click("Choose a photo");
		File photo = File.createTempFile("photo", ".png");
		Files.copy(new File("stubs/server/data/content/img/red.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(EventPhotoPreviewUploadActivity.class, app.current().getClass());
		app.type("caption", "Front row").click("Upload a photo");
		Map<String, String> posted = app.server().kept("photos").get(0);
		assertEquals("Front row", posted.get("caption"));
		assertEquals(EventDetailActivity.class, app.current().getClass());
		RecyclerView grid = (RecyclerView) app.find("photos_grid");
		assertEquals(4, grid.getChildCount());
		grid.getChildAt(2).performClick();
		assertEquals(ContentUnlockActivity.class, app.settle().current().getClass());
		app.back();
		((RecyclerView) app.find("photos_grid")).getChildAt(0).performClick();
		assertEquals(PhotosGalleryActivity.class, app.settle().current().getClass());
	}

	@Test
	public void photoUploadThatFailsSaysSoAndStaysOnThePreview() throws Exception {
		AppDriver app = openEvent("Summer Tour: New York").click("GOING").click("I'm going");
		passAgeGate(app);
		app.back().click("Summer Tour: New York").click("PHOTOS").click("Upload a photo").click("Choose a photo");
		File photo = File.createTempFile("photo", ".png");
		Files.copy(new File("stubs/server/data/content/img/red.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		app.server().down("/services/post_show_photos");
		app.click("Upload a photo");
		assertEquals("Could not post. Please try again.", app.toasts().get(app.toasts().size() - 1));
		assertEquals(EventPhotoPreviewUploadActivity.class, app.current().getClass());
	}
}
