/*
 * Full-screen text view: the DATA intent extra is rendered through ViewBuilder.titleText on a
 * themed background. The screen is tracked as TEXT, and the toolbar is configured with the review
 * label unless a title was already set.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class BaseTextActivity extends BaseActivity {

	/**
	 * Intent extra key that holds the text to display.
	 */
	public static final String DATA = "data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		GATrackingHelper.trackScreen(GAScreen.TEXT);

		findViewById(R.id.window_container).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		TextView tv = (TextView)findViewById(R.id.text);
		ViewBuilder.titleText(tv, getIntent().getStringExtra(DATA));

		//title or review
		title = Utils.isEmpty(title) ? getString(R.string.review) : title;
		configToolBar();
	}

}
