package com.zalralor.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher activity Main in Robolectric against the content
 * server stand-in and prints each screen the user sees. Steps, applied in order from -Dsteps (separated by ';'):
 * click:TEXT_OR_ID (TEXT_OR_ID#N: the Nth such view), longclick:TEXT_OR_ID, type:ID_OR_HINT=TEXT (a date picker takes
 * yyyy-mm-dd), enter:ID_OR_HINT (the keyboard's action key), drag:TEXT_OR_ID=DY, scroll, back, wait:SECONDS,
 * background, foreground, notification:TEXT_OR_ID (taps a notification or a control in it), location:LAT,LON (the
 * device's location), call:RINGING|OFFHOOK|IDLE (the phone's call state), headset:in|out, hear:CODE (the microphone
 * hears a Signal audio code).
 * Not a *Test class, so `mvn test` doesn't run it: run it with `mvn -q test -Dtest=AppStart -Dsteps=...`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps decoded as on a device (nine-patch chunks, sizes)
public class AppStart {

	@Test
	public void start() throws ReflectiveOperationException {
		AppDriver app = AppDriver.startApp();
		System.out.println(app.screen());
		// With no -Dsteps only the launch screen is printed, since an empty string yields no
		// non-blank step.
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			// Only the first ':' splits, so an argument may itself hold colons; a step with no
			// colon gets an empty argument.
			int colon = step.indexOf(':');
			String verb = colon < 0 ? step : step.substring(0, colon);
			String arg = colon < 0 ? "" : step.substring(colon + 1);
			System.out.println(">> " + step);
			switch (verb) {
				case "click":
					app.click(arg);
					break;
				case "longclick":
					app.longClick(arg);
					break;
				case "type":
					// Splits at the first '=', so the typed text may contain '='; a step with no
					// '=' throws StringIndexOutOfBoundsException.
					app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
					break;
				case "enter":
					app.enter(arg);
					break;
				case "drag":
					// Splits at the last '=', so the view's text may contain '='; "list=-1500"
					// drags by -1500.
					app.drag(arg.substring(0, arg.lastIndexOf('=')), Integer.parseInt(arg.substring(arg.lastIndexOf('=') + 1)));
					break;
				case "back":
					app.back();
					break;
				case "scroll":
					app.scroll();
					break;
				case "wait":
					// Seconds may be fractional: "wait:1.5" waits 1500 ms, and any remainder below
					// a millisecond is dropped.
					app.waitFor((long) (Double.parseDouble(arg) * 1000));
					break;
				case "notification":
					app.clickNotification(arg);
					break;
				case "location":
					// Takes "LAT,LON", for example "40.75,-73.99"; a missing longitude throws
					// ArrayIndexOutOfBoundsException.
					app.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
					break;
				case "call":
					// The state is looked up as the field CALL_STATE_ plus the upper-cased
					// argument, so an unknown state throws NoSuchFieldException.
					app.phoneCall(android.telephony.TelephonyManager.class.getField("CALL_STATE_" + arg.toUpperCase()).getInt(null));
					break;
				case "hear":
					app.hear(Long.parseLong(arg));
					break;
				case "headset":
					// Any argument other than "in" unplugs the headset.
					app.headset("in".equals(arg));
					break;
				case "background":
					app.background();
					break;
				case "foreground":
					app.foreground();
					break;
				default:
					throw new IllegalArgumentException("unknown step " + step);
			}
			System.out.println(app.screen());
			// Each intent that left the app is printed once, after the step that caused it, and
			// then cleared.
			for (android.content.Intent intent : app.leftApp()) {
				System.out.println("-- left the app: " + intent);
			}
			app.leftApp().clear();
		}
	}
}
