package com.zalralor.devpackage;

import com.android.vending.billing.BillingService;
import com.zalralor.config.ConfigHelper;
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
 * Buying a locked product from the purchases list: only a paid answer of the store unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasePreviewActivityTest {

	private static final String PRODUCT = "com.sample.backstage";

	@After
	public void tearDown() {
		BillingService.reset();
	}

	private AppDriver openPreview() {
		AppDriver.server();
		ConfigHelper.get().initConfigModel();
		AppDriver app = AppDriver.start(InAppPurchaseListActivity.class, null).click("Backstage pass");
		assertEquals(InAppPurchasePreviewActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void unpaidPurchaseUnlocksNothing() {
		AppDriver app = openPreview().click("Buy $1.99");
		assertFalse(ContentManager.newInstance().isIapUnlocked(PRODUCT, "30"));
		assertEquals(InAppPurchasePreviewActivity.class, app.current().getClass());
	}

	@Test
	public void paidPurchaseUnlocksForItsTermAndOpensTheContent() {
		AppDriver app = openPreview();
		BillingService.setPurchase(PRODUCT, System.currentTimeMillis());
		app.click("Buy $1.99");
		assertTrue(ContentManager.newInstance().isIapUnlocked(PRODUCT, "30"));
		assertEquals(PhotosActivity.class, app.current().getClass());
	}
}
