/*
 * Shows one album's detail screen. onCreate requests fresh detail data for itemId, and the
 * response comes back through onDataReady, which stores it on detailDataReady and posts that
 * runnable to the handler. The runnable fills the header text, image, share values and buy button
 * from the first row of the DiscographyModel. On its first successful pass it also builds the info
 * and comments tabs through setupViewPager. The tab captions are kept in fields so the page-change
 * listener can map a selected tab back to an analytics screen.
 */
package com.zalralor.devpackage.music;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

/**
 * <b>File:</b> DiscographyDetailActivity.java <br>
 * <b>Project:</b> devpackage <br>
 *
 * Individual Album Detail.
 */
public class DiscographyDetailActivity extends BaseSocialActivity {

	public static final String TAG = DiscographyDetailActivity.class.getName();


	/**
	 * Uppercased caption set in setupViewPager; trackTabByCaption compares tab text against it, so
	 * it is null until the pager has been built.
	 */
	private String commentsTabCaption;

	private String infoTabCaption;
	/**
	 * First row of the latest detail response; setupViewPager reads its description, so it must be
	 * set before the pager is built.
	 */
	private DataRow item;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_DETAIL);
		init();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initAppBar(false);
		// The request starts only after viewPager is assigned, because the data callback passes
		// that field to setupViewPager.
		getDetail();
	}

	@Override
	protected void onDestroy() {
		// Turned off before teardown, since a detail response can still be posted to the handler
		// after this point.
		detailDataReady.setEnabled(false);
		super.onDestroy();
	}

	@Override
	public String getCommentType() {
		// Also passed to the comments fragment as its "comment_type" argument.
		return "discography";
	}

	@Override
	protected void getDetail() {
		final String detailUrl = confMan.getDiscographyDetailUrl(itemId);
		DataAccess.newInstance().getFreshData(detailUrl, "DiscographyDetailActivity", this);
	}

	private final DataReadyRunnable detailDataReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			DiscographyModel detailModel = (DiscographyModel)data;
			item = detailModel.getFirst();

			// A null first row leaves the screen untouched and initialized false, so a later
			// response can still build the tabs.
			if (null != item) {

				final String title = item.getValue(R.string.K_TITLE);
				titleTV.setText(title);
				setToolbarValue(title);
				titleTV.setMaxLines(2);
				final String description = item.getValue(R.string.K_RECORD_LABEL);
				if (!Utils.isEmpty(description)) {
					descriptionTV.setText(description);
					descriptionTV.setMaxLines(1);
				} else {
					descriptionTV.setVisibility(View.GONE);
				}
				final String additionalInfo = item.getValue(R.string.K_RELEASE_YEAR);
				if (!Utils.isEmpty(additionalInfo)) {
					// Made visible explicitly because an earlier response may have hidden this
					// view.
					additionalInfoTV.setVisibility(View.VISIBLE);
					additionalInfoTV.setText(additionalInfo);
				} else {
					additionalInfoTV.setVisibility(View.GONE);
				}

				// The same URL feeds the thumbnail, the blurred header and the share values; when
				// it is empty the thumbnail is hidden, but the empty value is still handed to
				// setShareValues.
				imageUrl = UrlUtils.getDetailImageUrl(item);
				if (!Utils.isEmpty(imageUrl)) {
					Glide.with(DiscographyDetailActivity.this).load(imageUrl).asBitmap()
							.centerCrop().skipMemoryCache(false)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.listener(shareClickListener.getShareImageRequestListener())
							.into(thumbnailIV);
					setBlurredHeaderImage(imageUrl);
				} else {
					thumbnailIV.setVisibility(View.GONE);
				}

				// The store link serves both as the shared link and as the buy button target
				// below.
				shareClickListener.setShareValues(title,
						Strings.convertToNonHtml(item.getValue(R.string.K_DESCRIPTION)),
						imageUrl, item.getValue(R.string.K_SEVEN_DIGITAL_URL));

				// The first pass builds the pager and a buy button. Later passes hide the previous
				// button and create a new one, so only the newest stays visible.
				if (!initialized) {
					setupViewPager(viewPager);
					buyButton = setupBuyButton(item.getValue(R.string.K_SEVEN_DIGITAL_URL), R.string.buy_album, GAAction.BUY_DISCOGRAPHY_ALBUM);
				} else {
					if (null != buyButton) {
						buyButton.setVisibility(View.GONE);
					}
					buyButton = setupBuyButton(item.getValue(R.string.K_SEVEN_DIGITAL_URL), R.string.buy_album, GAAction.BUY_DISCOGRAPHY_ALBUM);
				}

				initialized = true;
			}
		}
	};

	private void setupViewPager(ViewPager viewPager) {
		// At most two tabs are added, so a limit of two keeps both pages alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		// adding fragments to pager
        commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

		// An empty raw description yields "", which skips the info tab and, further down, its
		// custom tab view.
		final String description = TextUtils.isEmpty(item.getValue(R.string.K_DESCRIPTION)) ? "" : WebHelper.constructWebDetail(item.getValue(R.string.K_DESCRIPTION));
		if (!TextUtils.isEmpty(description)) {
			adapter.addFragment(WebBasedFragment.newInstance(description, false), infoTabCaption);
		}

		if (confMan.isCommentFeatureEnabled()) {
			CommentsListFragment fragment = new CommentsListFragment();
			// The shared extras bundle is filled with type, guid and controller and then handed to
			// the comments fragment.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragment.setArguments(extras);
			adapter.addFragment(fragment, commentsTabCaption);
		}

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		// Both tab views are built even if a tab is absent; fragmentIndex then walks the real tab
		// positions. Example: with no description and comments on, the comments tab is index 0,
		// receives tab1 and logs the comments screen. With both tabs, only the info screen is
		// logged. With exactly one tab, the tab strip is hidden.
		View tab0 = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		View tab1 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		tab0.setSelected(true);

		int fragmentIndex = 0;
		// setting custom views on the tabs
		if (!Utils.isEmpty(description)) {
			tabLayout.getTabAt(fragmentIndex).setCustomView(tab0);
			fragmentIndex++;
			GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_INFO_INFO_TAB);
		}
		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(fragmentIndex).setCustomView(tab1);
			if (fragmentIndex == 0) {
				GATrackingHelper.trackScreen(GAScreen.DISCOGRAPHY_ALBUM_INFO_COMMENTS_TAB);
			}
			fragmentIndex++;
		}
		if (fragmentIndex == 1) {
			hideTabLayout();
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab's text is matched against the stored captions to choose the
				// analytics screen.
				String caption = tabLayout.getTabAt(position).getText().toString();
				trackTabByCaption(caption);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabLayout.setPadding(0, 0, 0, 0);
	}

	private void trackTabByCaption(String caption) {
		// A caption matching neither stored caption is not tracked.
		if (infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_INFO_TAB);
		} else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_COMMENTS_TAB);
		}
	}

	@Override
	protected String getShareType() {
		return "discography";
	}

	@Override
	public void onDataReady(Object data) {
		// Each response overwrites the data on the same runnable before posting it, so execute
		// runs on the handler's thread.
		detailDataReady.setData(data);
		handler.post(detailDataReady);
	}

	@Override
	public String getController() {
		return "DiscDetailViewController";
	}
}
