package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.WebClient;

/**
 * Previews a locked in-app product (extra "url") and sells it through the store: only a paid
 * purchase unlocks the product (for its term, from the purchase time) and opens its content
 * ("purchaseUrl").
 */
public class InAppPurchasePreviewActivity extends BaseActivity implements BillingService.OnPurchaseFinishedListener {

	public static final String TAG = InAppPurchasePreviewActivity.class.getName();

	private String purchaseUrl, productId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_purchase_preview);
		configToolBar();
		ViewBuilder.backgroundStyle(findViewById(R.id.window_container));

		purchaseUrl = extras.getString("purchaseUrl");
		productId = extras.getString("productId");

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebClient(this));
		String previewUrl = extras.getString("url");
		if (!Utils.isEmpty(previewUrl))
			webView.loadUrl(previewUrl);

		Button buy = (Button) findViewById(R.id.buy_button);
		ViewBuilder.buttonStyle(buy, true);
		String price = extras.getString("price");
		// The price, when given, follows the buy label after a space; without one the label stands
		// alone.
		buy.setText(Utils.isEmpty(price) ? getString(R.string.buy) : getString(R.string.buy) + " " + price);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity is the listener, so the result comes back to onPurchaseFinished.
				BillingService.purchase(InAppPurchasePreviewActivity.this, productId, InAppPurchasePreviewActivity.this);
			}
		});
	}

	@Override
	public void onPurchaseFinished(String product, BillingService.Response response, long purchaseTime) {
		// Any response but PAID unlocks nothing, and the preview stays open so the purchase can be
		// tried again.
		if (response != BillingService.Response.PAID) {
			MoroToast.makeText(R.string.purchase_not_completed, Toast.LENGTH_SHORT);
			return;
		}
		// Unlocks the product the store reports, its term counted from purchaseTime.
		ContentManager.newInstance().unlockInApp(product, purchaseTime);
		// Opens the bought content from the in-app purchase list section, then closes the preview
		// so Back does not return to it.
		new LaunchActionHelper(this, purchaseUrl, AppSections.INAPPPURCHASELIST, title).run();
		finish();
	}
}
