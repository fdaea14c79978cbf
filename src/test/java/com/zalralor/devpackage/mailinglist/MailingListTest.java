package com.zalralor.devpackage.mailinglist;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalralor.devpackage.events.EventsTest;
import com.zalralor.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Joining the mailing list: the form's checks, the post and the answer, and the under-13 lock.
 */
@RunWith(RobolectricTestRunner.class)
public class MailingListTest {

	private static AppDriver openFilled(String email) {
		AppDriver app = EventsTest.open("Mailing List");
		// Every field is filled and the agreement ticked, so each test fails, if at all, only on
		// what it changes.
		return app.type("name", "Ann").type("surename", "Lee").type("email", email).click("moro_agree");
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	private static void pickBirthday(AppDriver app, int year) {
		long now = SystemClock.uptimeMillis();
		// The birthday field opens its picker on a touch ACTION_UP at 1,1, after which a
		// DatePickerDialog is showing.
		app.find("birthday").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		((DatePickerDialog) app.dialog()).updateDate(year, 0, 1);
		app.click("OK");
	}

	@Test
	public void emptyOrMalformedEmailRefusedThenTheFormIsPostedAndAnswered() {
		AppDriver app = openFilled("");
		app.click("Submit");
		assertEquals("Please enter a valid email address.", lastToast(app));
		app.type("email", "ann@").click("Submit");
		assertEquals("Please enter a valid email address.", lastToast(app));
		// Both refusals happened before any post.
		assertEquals(0, app.server().kept("mailing_list_post").size());
		app.type("email", "ann@example.com").click("Submit");
		Map<String, String> posted = app.server().kept("mailing_list_post").get(0);
		assertEquals("Ann Lee", posted.get("name"));
		assertEquals("ann@example.com", posted.get("email"));
		assertEquals("Thank you for your feedback.", lastToast(app));
		// After a successful post the form closes. The current screen may be null.
		assertNotEquals(MailingListActivity.class, app.current() == null ? null : app.current().getClass());
	}

	@Test
	public void anAddressAlreadyOnTheListIsToldSo() {
		// The first submit joins. The form is then opened again and filled with the same address.
		AppDriver app = openFilled("ann@example.com").click("Submit").click("Mailing List");
		app.type("name", "Ann").type("surename", "Lee").type("email", "ann@example.com").click("moro_agree").click("Submit");
		assertEquals("This email address is already on the list.", lastToast(app));
		// The repeat was refused, so one post is kept.
		assertEquals(1, app.server().kept("mailing_list_post").size());
	}

	@Test
	public void aFailedPostIsToldAsAnError() {
		AppDriver app = openFilled("ann@example.com");
		// The service goes down after the form is filled and just before it is sent.
		app.server().down("/services/mailing_list_post");
		app.click("Submit");
		assertEquals("Something went wrong. Please try again.", lastToast(app));
	}

	@Test
	public void underThirteenLocksTheMailingList() {
		AppDriver app = openFilled("ann@example.com");
		// A 2020 birthday is under 13.
		pickBirthday(app, 2020);
		app.click("Submit");
		assertEquals("You must be 13 or older to join the mailing list.", lastToast(app));
		// Even with an adult birthday, the lock set a moment ago still blocks the post.
		pickBirthday(app, 1990);
		app.click("Submit");
		assertEquals(0, app.server().kept("mailing_list_post").size());
	}
}
