package com.zalralor.helpers;

import com.zalralor.config.ConfigHelper;
import com.zalralor.constants.AppSections;
import com.zalralor.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Lock bookkeeping: purchase terms, item and group lock states, viewed marks; each kept in the app's lock file.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void config() {
		// server() starts a fresh application's state, and the config is read from the server's
		// sample config.
		AppDriver.server();
		ConfigHelper.get().initConfigModel();
	}

	@Test
	public void purchaseIsUnlockedWhileItsTermRuns() {
		ContentManager locks = ContentManager.newInstance();
		long now = System.currentTimeMillis();
		// An item never bought is locked for its 30-day term.
		assertFalse(locks.isIapUnlocked("running", "30"));
		// Purchase times are back-dated. One day into a 30-day term still runs, 31 days is past
		// it, and term "0" or "" never ends, even after 400 days.
		locks.unlockInApp("running", now - DAY);
		locks.unlockInApp("expired", now - 31 * DAY);
		locks.unlockInApp("forever", now - 400 * DAY);
		// A new instance reads the lock file, so the checks below prove the unlocks were saved.
		ContentManager read = ContentManager.newInstance();
		assertTrue(read.isIapUnlocked("running", "30"));
		assertFalse(read.isIapUnlocked("expired", "30"));
		assertTrue(read.isIapUnlocked("forever", "0"));
		assertTrue(read.isIapUnlocked("forever", ""));
	}

	@Test
	public void itemsAndGroupsUnlockByLockType() {
		ContentManager locks = ContentManager.newInstance();
		// The last argument is the lock type. Type "0" reads 0, and type "1" reads 1 until
		// unlocked, then 2.
		assertEquals(0, locks.getItemState("1", "0", AppSections.MUSIC, "0"));
		assertEquals(1, locks.getItemState("1", "0", AppSections.MUSIC, "1"));
		assertTrue(locks.unlockItem("1", "0", AppSections.MUSIC, "e4m"));
		assertEquals(2, ContentManager.newInstance().getItemState("1", "0", AppSections.MUSIC, "1"));
		// Unlocks are kept per section: the same ids under VIDEOS stay at 1.
		assertEquals(1, locks.getItemState("1", "0", AppSections.VIDEOS, "1"));

		// a share unlock in a group opens that item only; the next unlock there opens the whole group
		locks.unlockItem("5", "g", AppSections.MUSIC, "e4m_share");
		assertEquals(2, locks.getItemState("5", "g", AppSections.MUSIC, "1"));
		assertEquals(1, locks.getItemState("6", "g", AppSections.MUSIC, "1"));
		locks.unlockItem("6", "g", AppSections.MUSIC, "e4m_share");
		assertEquals(2, ContentManager.newInstance().getItemState("7", "g", AppSections.MUSIC, "1"));
		// An "e4m" unlock of an item in group h sets that group's state to 2. An untouched group
		// reads 1.
		locks.unlockItem("8", "h", AppSections.PHOTOS, "e4m");
		assertEquals(2, locks.getGroupState("h"));
		assertEquals(1, locks.getGroupState("other"));

		assertFalse(locks.hasBeenViewed("n1"));
		locks.markViewed("n1");
		// Viewed marks are saved too: a new instance still sees n1.
		assertTrue(ContentManager.newInstance().hasBeenViewed("n1"));
	}
}
