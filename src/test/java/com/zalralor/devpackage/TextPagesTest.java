package com.zalralor.devpackage;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.host.AppDriver;

import net.manageapps.app_95125.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text pages: the Bio tab (the config's bio and its image), the About tab (app name, copyright, version, "powered by" unless the
 * build is white-label), and a book review opened from a book's info.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPagesTest {

	@After
	public void endRun() {
		AppDriver.endRun();
	}

	@Test
	public void bioShowsTheConfigBio() {
		AppDriver app = AppDriver.startApp().click("Bio");
		assertEquals(TextActivity.class, app.current().getClass());
		assertEquals("Bio", ((TextView) app.find("toolbar_title")).getText().toString());
		WebView text = (WebView) app.find("webContainer");
		// The bio reaches the WebView as data loaded with a base URL, not as a URL.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Sample Band is a four-piece from Springfield"));
		assertTrue(app.find("appbar").getBackground() instanceof BitmapDrawable); // the config's bio image
	}

	@Test
	public void aboutShowsTheAppAndPoweredByOutsideWhiteLabel() {
		AppDriver app = AppDriver.startApp().click("About");
		assertEquals(CopyrightActivity.class, app.current().getClass());
		assertNotNull(app.find("Sample Band"));
		assertNotNull(app.find("(c) 2024 Sample Band. All rights reserved."));
		assertNotNull(app.find("Version 6.23.45"));
		// The default build is not white-label, so the powered-by label shows.
		assertNotNull(app.find("app_powered_by_label"));
	}

	@Test
	public void whiteLabelAboutHidesPoweredBy() {
		// This is set before the app starts, so the About screen reads the white-label cert type.
		AppDriver.buildString(R.string.cert_type, "whitelabel");
		AppDriver app = AppDriver.startApp().click("About");
		assertNotNull(app.find("Sample Band"));
		assertNull(app.find("app_powered_by_label"));
		// White-label hides both the powered-by label and its icon.
		assertNull(app.find("icon_app_powered_by"));
	}

	@Test
	public void reviewOpensAsText() {
		AppDriver app = AppDriver.startApp().click("Books").click("Night Lines: the lyrics").click("Music Weekly");
		// A review opens in the base text screen, with its source as the title.
		assertEquals(BaseTextActivity.class, app.current().getClass());
		assertEquals("Music Weekly", ((TextView) app.find("toolbar_title")).getText().toString());
		assertTrue(((TextView) app.find("text")).getText().toString().contains("lyric book worth reading on its own"));
	}
}
