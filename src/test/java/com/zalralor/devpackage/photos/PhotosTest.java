package com.zalralor.devpackage.photos;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Photos: the grid of a photos tab with its locks, the full-screen gallery over the list it was opened from (photos,
 * event photos, fan-wall photos) with its slideshow and actions, and a locked photo unlocked into the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (the home popup's nine-patch button)
public class PhotosTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	/**
	 * The gallery's toolbar title, as "n of m".
	 */
	private static String title(AppDriver app) {
		return ((TextView) app.current().findViewById(R.id.toolbar_title)).getText().toString();
	}

	/**
	 * The caption under the photo shown in the gallery.
	 */
	private static String caption(AppDriver app) {
		return ((TextView) app.current().findViewById(R.id.image_caption)).getText().toString();
	}

	@Test
	public void gridHasTheConfiguredColumnsAndLocksAndATapOpensTheGalleryAtThatPhoto() {
		AppDriver app = AppDriver.startApp().click("Photos");
		// four columns as the config gives them, of square cells that fill the width
		assertEquals(4, ((GridView) app.find("photos_grid")).getNumColumns());
		int cell = app.find("category_image").getLayoutParams().width;
		assertEquals(cell, app.find("category_image").getLayoutParams().height);
		// Cells are as wide as they can be with four in a row: 4*cell <= width < 5*cell. On a
		// 1080-pixel screen the cell is over 216 and at most 270.
		assertTrue(4 * cell <= Utils.getDeviceWidth() && 5 * cell > Utils.getDeviceWidth());
		// Counts "#lock_icon" in the screen dump. The -1 limit keeps trailing empty pieces, so a
		// match at the very end still counts; the count is pieces minus one.
		assertEquals(1, app.screen().split("#lock_icon", -1).length - 1);
		app.click("category_image#2");
		assertEquals(PhotosGalleryActivity.class, app.current().getClass());
		// The gallery opens at the tapped photo, over all three in the list.
		assertEquals("2 of 3", title(app));
		assertEquals("Soundcheck", caption(app));
	}

	@Test
	public void galleryActsOnThePhotoShownAndSlides() {
		// ☆ adds a favourite and ♡ likes the photo; once liked, the filled ♥ shows.
		AppDriver app = AppDriver.startApp().click("Photos").click("category_image#1").click("☆").click("♡");
		assertEquals("Added to favorites", app.toasts().get(app.toasts().size() - 1));
		assertEquals("p1", app.server().kept("favorites").get(0).get("content_guid"));
		assertEquals("p1", app.server().kept("likes").get(0).get("guid"));
		assertNotNull(app.find("♥"));
		app.click("✉");
		assertEquals(CommentsActivity.class, app.current().getClass());
		assertEquals("p1", app.current().getIntent().getStringExtra("itemId"));
		assertEquals("photos", app.current().getIntent().getStringExtra("comment_type"));
		app.back().click("↗");
		assertEquals(AgeGateActivity.class, app.current().getClass());
		app.click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit").click("Twitter");
		// The tweet URI is the failure message, so a wrong text shows up in the report.
		assertTrue(app.leftApp().get(0).getData().toString(), app.leftApp().get(0).getData().getQueryParameter("text").contains("On stage in Chicago"));

		// One slideshow step takes under four seconds.
		app.click("►").waitFor(4000);
		assertEquals("2 of 3", title(app));
		assertEquals("Soundcheck", caption(app));
		// paused, the step already on its way is the last one
		app.click("image").click("‖").waitFor(8000);
		assertEquals("3 of 3", title(app));
	}

	@Test
	public void lockedPhotoInTheGalleryOpensTheUnlockScreen() {
		// the controls hide a second after the gallery opens; a tap on the photo shows them again
		AppDriver app = AppDriver.startApp().click("Photos").click("category_image#2").waitFor(1500).click("image").click("►").waitFor(4000);
		// Photo three is locked; the gallery shows the lock caption in place of its own.
		assertEquals("This item is locked.", caption(app));
		// Pausing first keeps the slideshow from moving on before sharing.
		app.click("‖").click("↗");
		assertEquals(AgeGateActivity.class, app.current().getClass());
		app.back().click("image");
		// A tap on a locked photo opens the unlock screen for that photo's guid.
		assertEquals(ContentUnlockActivity.class, app.current().getClass());
		assertEquals("p3", app.current().getIntent().getStringExtra("guid"));
	}

	@Test
	public void unlockedPhotoNotInTheListIsFetchedByItsDetailUrlAndStaysUnlocked() {
		// the unlock screen opens the gallery with the guid alone: a photo of another category than the default one
		AppDriver app = AppDriver.startApp().click("Galleries").click("Live").click("category_image#3");
		// Submitting an email unlocks the photo.
		app.click("Your email").type("email_edit", "fan@example.com").click("Submit");
		assertEquals(PhotosGalleryActivity.class, app.current().getClass());
		assertEquals("1 of 1", title(app));
		assertEquals("Encore (locked)", caption(app));
		// A photo that isn't in the loaded list is fetched by its guid.
		assertTrue(app.server().requests("GET", "/services/photos_detail").get(0).query.contains("guid=p6"));
		// unlocked, it shows in its grid with no lock and opens in the gallery over that list
		app.back();
		// No locks remain in the grid once p6 is unlocked.
		assertEquals(0, app.screen().split("#lock_icon", -1).length - 1);
		app.click("category_image#3");
		assertEquals("3 of 3", title(app));
	}

	@Test
	public void eventAndFanWallPhotosOpenTheGalleryOverTheirOwnLists() {
		AppDriver app = AppDriver.startApp().click("Tour").click("Summer Tour: New York").click("PHOTOS");
		((RecyclerView) app.find("photos_grid")).getChildAt(1).performClick();
		app.settle();
		assertEquals("2 of 3", title(app));
		assertEquals("Crowd", caption(app));
		app.click("✉");
		assertEquals("showphotos", app.current().getIntent().getStringExtra("comment_type"));
		assertEquals("sp2", app.current().getIntent().getStringExtra("itemId"));

		// Four backs return to the home screen.
		app.back().back().back().back().click("Fan Wall").click("PHOTOS").click("category_image#1");
		assertEquals("1 of 2", title(app));
		assertEquals("Front row tonight!", caption(app));
		// The fan-wall list loads its comments with type=fanwall.
		assertTrue(app.server().requests("GET", "/services/comments").stream().anyMatch(r -> r.query.contains("type=fanwall")));
		app.click("✉");
		// Fan-wall photo comments open the replies screen, not CommentsActivity.
		assertEquals(CommentsRepliesActivity.class, app.current().getClass());
	}
}
