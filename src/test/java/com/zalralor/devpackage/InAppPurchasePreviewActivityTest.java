package com.zalralor.devpackage;

import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.zalralor.devpackage.photos.PhotosActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "Backstage" tab is locked behind an in-app purchase: it opens the purchases list, whose locked product opens
 * the preview; only a paid answer of the store unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasePreviewActivityTest {

	private static final String PRODUCT = "com.sample.backstage";

	@After
	public void tearDown() {
		// Any purchase set by a test is dropped so the next one starts unpaid.
		BillingService.reset();
		AppDriver.endRun();
	}

	private AppDriver openPreview() {
		AppDriver app = AppDriver.startApp().click("Backstage");
		assertEquals(InAppPurchaseListActivity.class, app.current().getClass());
		app.click("Backstage pass");
		assertEquals(InAppPurchasePreviewActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void unpaidPurchaseUnlocksNothing() {
		// With no purchase set, the store's answer is unpaid: nothing unlocks and the preview
		// stays.
		AppDriver app = openPreview().click("Buy $1.99");
		assertFalse(ContentManager.newInstance().isIapUnlocked(PRODUCT, "30"));
		assertEquals(InAppPurchasePreviewActivity.class, app.current().getClass());
		assertEquals("The purchase was not completed.", app.toasts().get(app.toasts().size() - 1));
		app.back().back().click("Backstage");
		assertEquals(InAppPurchaseListActivity.class, app.current().getClass());
	}

	@Test
	public void paidPurchaseUnlocksForItsTermAndOpensTheContent() {
		AppDriver app = openPreview();
		// The purchase is dated now, so it falls within the term checked below.
		BillingService.setPurchase(PRODUCT, System.currentTimeMillis());
		app.click("Buy $1.99");
		assertTrue(ContentManager.newInstance().isIapUnlocked(PRODUCT, "30"));
		assertEquals(PhotosActivity.class, app.current().getClass());
		assertEquals("Backstage pass", ((TextView) app.find("toolbar_title")).getText().toString());
		app.back().click("Backstage pass");
		assertEquals(PhotosActivity.class, app.current().getClass());
		// Once unlocked, the Backstage tab skips the list and opens the content.
		app.back().back().click("Backstage");
		assertEquals(PhotosActivity.class, app.current().getClass());
	}
}
