package com.zalralor.devpackage.rover;

import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.rover.Rover;
import io.rover.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Rover inbox, from the home icon of a build with Rover enabled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoverActivityTest {

	@After
	public void tearDown() {
		AppDriver.endRun();
		// Rover holds static state: messages and monitoring from one test would otherwise carry
		// into the next.
		Rover.reset();
	}

	@Test
	public void theHomeIconShowsOnlyWhenRoverIsEnabledAndOpensTheInbox() {
		// A default build shows no Rover icon on home.
		assertNull(AppDriver.startApp().find("rover_icon_layout"));

		// the app's process starts as a build with Rover enabled
		AppDriver.buildString(R.string.rover_enabled, "true");
		// onCreate runs again after the build string is set; this order is what gives the started
		// app the Rover flag.
		RuntimeEnvironment.getApplication().onCreate();
		Rover.addMessage(new Message("Doors open at 7", false));
		Rover.addMessage(new Message("Welcome", true));
		AppDriver app = AppDriver.startApp().click("rover_icon_layout");

		assertEquals(app.screen(), RoverActivity.class, app.current().getClass());
		// The unread message is bold. The read one is not, with a null typeface counted as not
		// bold.
		assertTrue(((TextView) app.find("Doors open at 7")).getTypeface().isBold());
		TextView read = (TextView) app.find("Welcome");
		assertFalse(read.getTypeface() != null && read.getTypeface().isBold());
		// Opening the inbox starts Rover monitoring.
		assertTrue(Rover.isMonitoring());
	}
}
