package com.zalralor.devpackage.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.host.AppDriver;
import com.zalralor.host.DeviceMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Photocards: the cards tab and the gallery tab; a card's camera with the card's frame over the preview, a picture
 * taken into the frame, saved, posted to the gallery once past the age gate, and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture and the frame are composited as on a device
public class PhotocardsTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void tabsShowTheCardsAndTheGalleryOfPhotocards() {
		AppDriver app = AppDriver.startApp().click("Photocards");
		assertEquals(2, ((GridView) app.find("photos_grid")).getAdapter().getCount());
		app.click("GALLERY").click("category_image#2");
		assertEquals(PhotosGalleryActivity.class, app.current().getClass());
		assertEquals("2 of 2", ((TextView) app.current().findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("Fan photocard", ((TextView) app.current().findViewById(R.id.image_caption)).getText().toString());
		app.click("✉");
		assertEquals("photocards", app.current().getIntent().getStringExtra("comment_type"));
		assertEquals("pg2", app.current().getIntent().getStringExtra("itemId"));
	}

	@Test
	public void pictureTakenInTheFrameIsSavedPostedAfterTheAgeGateAndShared() throws Exception {
		AppDriver app = AppDriver.startApp().click("Photocards").click("category_image#1");
		assertEquals(PhotocardsCameraActivity.class, app.current().getClass());
		ViewGroup wrapper = (ViewGroup) app.find("wrapper");
		assertNotNull(((ImageView) wrapper.getChildAt(wrapper.getChildCount() - 1)).getDrawable());

		app.click("capture_btn").click("Save");
		byte[] jpeg = Files.readAllBytes(Paths.get(DeviceMediaStore.scanned().get(0)));
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int edge = saved.getPixel(1, 1);
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		assertTrue(Color.red(edge) > 180 && Color.green(edge) < 80);
		assertTrue(Math.abs(Color.red(middle) - 128) < 20 && Math.abs(Color.green(middle) - 128) < 20);

		app.click("Post");
		app.click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		assertEquals("Your photo was uploaded.", app.toasts().get(app.toasts().size() - 1));
		Map<String, String> posted = app.server().kept("photocards").get(0);
		assertEquals("card1", posted.get("photocard_id"));
		assertNotNull(posted.get("image"));
		app.click("Twitter");
		assertEquals("https://twitter.com/intent/tweet?text=Photo", app.leftApp().get(0).getDataString());

		app.click("Done").back().click("Photocards").click("GALLERY");
		assertEquals(3, ((GridView) app.find("photos_grid")).getAdapter().getCount());
	}

	@Test
	public void postThatFailsSaysSoAndDoesNotShare() {
		AppDriver app = AppDriver.startApp().click("Photocards").click("category_image#1").click("capture_btn").click("Save");
		app.server().down("/services/photocards");
		app.click("Post").click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit");
		assertEquals("Could not post. Please try again.", app.toasts().get(app.toasts().size() - 1));
		assertNull(app.find("Twitter"));
	}

	@Test
	public void cancelTakesAnotherPictureAndAPhotocardNotPostedIsSharedAfterTheAgeGate() {
		AppDriver app = AppDriver.startApp().click("Photocards").click("category_image#2").click("capture_btn").click("Cancel");
		assertNotNull(app.find("capture_btn"));
		assertNull(app.find("Save"));
		app.click("capture_btn").click("Save").click("Don't post");
		assertEquals(1, DeviceMediaStore.scanned().size());
		assertTrue(app.server().kept("photocards").isEmpty());
		app.click("Share");
		assertEquals(AgeGateActivity.class, app.current().getClass());
		app.click("birthday").type("android:datePicker", "1990-01-01").click("OK").click("Submit").click("Twitter");
		assertEquals(1, app.leftApp().size());
		app.click("Done").back().click("Photocards").click("GALLERY");
		assertEquals(2, ((GridView) app.find("photos_grid")).getAdapter().getCount());
	}
}
