/*
 * Shows one item's detail: getDetail requests it by itemId, and onDataReady posts itemReady to the
 * handler, which fills the header title, description and image, builds the share text, and on
 * first delivery builds the tabbed pager. The controller string, taken from extras or derived from
 * itemType, decides which info tab is used, which analytics screens are tracked, and whether a buy
 * button appears. The tabs are info first and then comments, each optional, and their custom views
 * are placed by index on the assumption of that order.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.locations.BookInfoListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class ItemsDetailActivity extends BaseSocialActivity {
	
	public static final String TAG = ItemsDetailActivity.class.getName();
	
	/**
	 * Set by itemReady; getExtras dereferences it, so calling it before the first result throws a
	 * NullPointerException.
	 */
	private ItemsModel model;
	private DataRow item;
	private String title = "", subtext;
	private String commentsTabCaption;
	private String infoTabCaption;
	/**
	 * getInt yields 0 when the "itemType" extra is absent.
	 */
	private int itemType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initAppBar(false);
		getDetail();
    }
    
    @Override
	protected void onDestroy() {
		itemReady.setEnabled(false);
		super.onDestroy();
	}
    
    @Override
	protected void processExtras() {
		super.processExtras();
		
		if (extras != null) {
			itemType = extras.getInt("itemType");
			// Overwrites controller with null when the extra is missing; the check below then
			// derives it from itemType.
			controller = extras.getString("controller");
		}

		// Trying to define controller name if it is not available from extras
		if (TextUtils.isEmpty(controller)) {
			controller = getController();
		}
	}
    
    @Override
	protected void getDetail() {
		serviceUrl = confMan.getItemsDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ITEMS_DETAIL, this);
	}

	private void setupViewPager(ViewPager viewPager, String overview) {

		// With at most two tabs, a limit of 2 keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

		// Whether to add Info tab
		if (controller.equals("ItemDetailViewController")) {
			adapter.addFragment(BookInfoListFragment.newInstance(item), infoTabCaption);
		} else if (!TextUtils.isEmpty(overview)) {
			adapter.addFragment(WebBasedFragment.newInstance(overview, false), infoTabCaption);
		}

		// Whether to add comments tab
		if (confMan.isCommentFeatureEnabled()) {
			Fragment cFragment = new CommentsListFragment();
			// The activity's own extras bundle gains these keys and becomes the comments
			// fragment's arguments.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			cFragment.setArguments(extras);
			adapter.addFragment(cFragment, commentsTabCaption);
		}

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// A transparent indicator color hides the selection underline.
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		View infoTabView = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		View commentsTabView = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		infoTabView.setSelected(true);

		// ind mirrors the add order: the info tab sits at 0 when it exists, pushing comments to 1.
		// This condition must match the one that added the info tab, or getTabAt hits the wrong
		// tab or none. For example, the speakers controller with an empty overview and comments on
		// gives a single comments tab at 0, and the count check hides the strip.
		int ind = 0;
		if (!TextUtils.isEmpty(overview) || controller.equals("ItemDetailViewController")) {
			tabLayout.getTabAt(ind).setCustomView(infoTabView);
			ind++;
		}

		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(ind).setCustomView(commentsTabView);
		}

		if (tabLayout.getTabCount() <= 1) {
			hideTabLayout();
		}

		// Trigger the Info tab view in Google Analytics
		trackInfoTab();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab's text is matched against the captions stored above to pick the
				// analytics screen.
				String tabCaption = tabLayout.getTabAt(position).getText().toString();
				trackTabByCaption(tabCaption);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabLayout.setPadding(0, 0, 0, 0);
	}

	private void trackTabByCaption(String tabCaption) {
		if (infoTabCaption.equals(tabCaption)) {
			trackInfoTab();
		} else if (commentsTabCaption.equals(tabCaption)) {
			// Only these three controllers map to comment screens; any other controller is not
			// tracked.
			if (controller.equals("SpeakersDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_COMMENTS_TAB);
			} else if (controller.equals("DirectoryDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_COMMENTS_TAB);
			} else if (controller.equals("ItemDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_COMMENTS_TAB);
			}
		}
	}

	/**
	 * Triggers the Info view tab in Google Analytics
	 */
	private void trackInfoTab() {
		if (controller.equals("SpeakersDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_INFO_TAB);
		} else if (controller.equals("DirectoryDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_INFO_TAB);
		} else if (controller.equals("ItemDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_INFO_TAB);
		}
	}

	@Override
	public void onDataReady(Object data) {
		itemReady.setData(data);
		handler.post(itemReady);
	}

	private DataReadyRunnable itemReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Only the first row is shown, and the comment type is always "item".
            model = (ItemsModel) data;
            item = model.getFirst();
            commentType = "item";

            title = item.getValue(R.string.K_TITLE);
            subtext = item.getValue(R.string.K_SUBTEXT);

            titleTV.setText(title);

            setToolbarValue(title);
            titleTV.setMaxLines(2);
            
            if (!Utils.isEmpty(subtext)) {
            	descriptionTV.setText(subtext);
                descriptionTV.setMaxLines(3);
            } else {
				descriptionTV.setVisibility(View.GONE);
			}
            
            imageUrl = item.getValue(R.string.K_IMG);
            
           	// An empty URL hides the thumbnail and skips the blurred header; otherwise the share
           	// listener observes the bitmap load.
           	if (Utils.isEmpty(imageUrl)) {
				thumbnailIV.setVisibility(View.GONE);
			} else {
				Glide.with(ItemsDetailActivity.this)
						.load(imageUrl)
						.asBitmap()
						.centerCrop()
						.skipMemoryCache(false)
						.error(Utils.getPlaceholderId())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.listener(shareClickListener.getShareImageRequestListener())
						.into(thumbnailIV);

				setBlurredHeaderImage(imageUrl);
			}
           	String description;
			// Book items take their description from the extras sections
			if (item.getChildren(R.string.K_EXTRAS).size() > 0 && controller.equals("ItemDetailViewController")) {
				description = BookInfoListFragment.getValueForExtraSection("Description", "body", (ArrayList<DataRow>)item.getChildren(R.string.K_EXTRAS));

				if (Utils.isEmpty(description)) {
					description = BookInfoListFragment.getValueForExtraSection("Excerpt", "body", (ArrayList<DataRow>)item.getChildren(R.string.K_EXTRAS));
				}
			} else {
				String descriptionNoHtml = item.getValue(R.string.DESCRIPTION_NO_HTML);
				StringBuilder builder = new StringBuilder("");
				if (!Utils.isEmpty(subtext)) {
					builder.append(subtext);

					if (!Utils.isEmpty(descriptionNoHtml)) {
						builder.append(", ").append(descriptionNoHtml);
					}

				} else if (!Utils.isEmpty(descriptionNoHtml)) {
					builder.append(descriptionNoHtml);
				}
				description = builder.toString();
			}
			shareClickListener.setShareValues(title, description, imageUrl, null);

			// Setting up the view pager only once
			if (!initialized) {
				// The overview is empty when K_DESCRIPTION is empty, else it is the web-wrapped
				// description.
				setupViewPager(viewPager, TextUtils.isEmpty(item.getValue(R.string.K_DESCRIPTION)) ? "" : WebHelper.constructWebDetail(item
						.getValue(R.string.K_DESCRIPTION)));
				buyButton = setupBuyButton();
			} else {
				// Hiding the buy button if it already exists
				if (buyButton != null) {
					buyButton.setVisibility(View.GONE);
				}

				// Setting up new buy button
				buyButton = setupBuyButton();
			}

            initialized = true;
        }
    };

	protected List<DataRow> getExtras() {
		return model.getExtras();
	}
	
	public View setupBuyButton () {
		// Whether to show up the buy button or not
		if (controller.equals("ItemDetailViewController") &&
				item != null &&
				!Utils.isEmpty(item.getChildren(R.string.K_EXTRAS))) {
			final String id = BookInfoListFragment.getValueForExtraSection("Buy", "id", (ArrayList<DataRow>)item.getChildren(R.string.K_EXTRAS));
			
			if (!Utils.isEmpty(id)) {
				View buyButton = addTextButtonToToolBar(R.string.buy, true);
				buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// When offline it only shows a toast and opens nothing.
						if (!Utils.isNetworkUp()) {
							MoroToast.makeText(R.string.not_available_offline, 0, 215132);
						} else {
							GATrackingHelper.trackBuyEvent(GAAction.BUY_BOOK);
							Intent i = new Intent(ItemsDetailActivity.this, BaseLinksListActivity.class);
							// The "Buy" section id is passed to the links list as "data".
							i.putExtra("data", id);
							i.putExtra("title", getString(R.string.buy));
							startActivity(i);
						}
					}
				});
				return buyButton;
			}
		}
		
		return null;
	}
	
	@Override
	protected String getShareType() {
		return "item";
	}

	@Override
	public String getController() {
		// Derives the controller only when it is empty and stores it, so later calls return the
		// same value. Type 1 and any unlisted type give ItemDetailViewController, 5 gives speakers
		// and 6 gives directory; for example, itemType 0 from a missing extra gives the book
		// controller.
		if (TextUtils.isEmpty(controller)) {
			switch (itemType) {
				case 1:
					controller = "ItemDetailViewController";
					break;
				case 5:
					controller = "SpeakersDetailViewController";
					break;
				case 6:
					controller = "DirectoryDetailViewController";
					break;
				default:
					controller = "ItemDetailViewController";
					break;
			}
		}

		return controller;
	}

	@Override
	public int getItemType() {
		return itemType;
	}
}
