// Stand-in for the Play Store's in-app billing: there is no store here. A purchase answers UNPAID,
// unless a test has called setPurchase for that product, as a user paying in the store would.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class BillingService {

	public enum Response { PAID, UNPAID }

	public interface OnPurchaseFinishedListener {
		/** purchaseTime is the payment's time in ms, 0 when unpaid. */
		void onPurchaseFinished(String productId, Response response, long purchaseTime);
	}

	private static final Map<String, Long> purchases = new HashMap<>();

	private BillingService() {
	}

	/** Answers on the main thread. */
	public static void purchase(Activity activity, final String productId, final OnPurchaseFinishedListener listener) {
		final Long time;
		synchronized (BillingService.class) {
			time = purchases.get(productId);
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(productId,
				time == null ? Response.UNPAID : Response.PAID, time == null ? 0 : time));
	}

	/** Test hook: the store will answer PAID, at this time, for this product. */
	public static synchronized void setPurchase(String productId, long purchaseTime) {
		purchases.put(productId, purchaseTime);
	}

	/** Test hook: nothing paid. */
	public static synchronized void reset() {
		purchases.clear();
	}
}
