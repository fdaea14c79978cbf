/*
 * Shows the detail screen for one location. onCreate sets the layout, tracks the screen, prepares
 * the app bar and calls getDetail, which requests the location detail URL through DataAccess with
 * this activity as the callback. onDataReady stores the result on the locationReady runnable and
 * posts it to the activity's handler, where it fills the header image, title, opening hours, share
 * values and table-booking button. The first run also builds the tab pager, with an info tab and
 * an optional comments tab; later runs only replace the booking button, guarded by the inherited
 * initialized flag. onDestroy disables the runnable before the activity is torn down.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;

		public class LocationsDetailActivity extends BaseSocialActivity
		{
			
			/**
			 * First row of the loaded model, replaced on each data delivery; setupViewPager passes
			 * it to the info tab, so the pager is only built after this is set.
			 */
			private DataRow item;
			
			/**
			 * Set in setupViewPager as upper-cased string resources and compared with tab texts in
			 * trackTabByCaption.
			 */
			private String infoTabCaption;
			private String commentsTabCaption;
			public static final String TAG = LocationsDetailActivity.class.getName();
			private OnCheckinClickListener checkinClickListener;			

			// runnable to run in activity's handler when locations data is ready
			private DataReadyRunnable locationReady = new DataReadyRunnable() {
				
				public void execute()
				{
					// Only the first row of the model is shown.
					LocationsModel model = (LocationsModel) data;
					
					item = model.getFirst();
					// controller and commentType are inherited fields; getController and
					// getCommentType return the same strings for the comments fragment.
					controller = "LocationsDetailViewController";
					commentType = "locations";
					imageUrl = item.getValue(R.string.K_ICON_IMGURL);
						
					// With no image URL the thumbnail is hidden and no blurred header is set.
					if ( Utils.isEmpty(imageUrl) )
						thumbnailIV.setVisibility(View.GONE);
					else
					{
						// The bitmap is cached in memory and on disk, shows the placeholder on
						// error, and reports to the share listener's request listener.
						Glide.with(LocationsDetailActivity.this).load(imageUrl)
							.asBitmap()
							.centerCrop()
							.skipMemoryCache(false)
							.error(Utils.getPlaceholderId())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.listener(shareClickListener.getShareImageRequestListener())
							.into(thumbnailIV);

					    setBlurredHeaderImage(imageUrl);
					}
					
					String name = item.getValue(R.string.K_NAME);
					
					titleTV.setText(name);
					
					setToolbarValue(name);
					
					String hours = item.getValue(R.string.K_STORE_HOURS);
					// The description is hidden here because the info tab shows it in a WebView.
					descriptionTV.setVisibility(View.GONE);
					
					// The event_location row is reused for store hours: the label goes in
					// event_location_name and the hours text in event_location_icon.
					if ( Utils.isEmpty(hours) )
						findViewById(R.id.event_location).setVisibility(View.GONE);
					else
					{
						findViewById(R.id.event_location).setVisibility(View.VISIBLE);
						
						TextView hoursLabel = (TextView)findViewById(R.id.event_location_name);	 
						hoursLabel.setText(getString(R.string.hours));
						hoursLabel.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
						hoursLabel.setTypeface(null, Typeface.BOLD);	
						
						TextView hoursValue = (TextView)findViewById(R.id.event_location_icon);
						hoursValue.setText(hours);
						hoursValue.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
					}
					
					// building caption
					String city = item.getValue(R.string.K_CITY);
					String address = item.getValue(R.string.K_ADDRESS);
					// Example: city "Austin" and address "1 Main St" give "Austin, 1 Main St";
					// only an address gives "1 Main St"; neither gives "".
					StringBuilder message = new StringBuilder("");
					
					if (!Utils.isEmpty(city)) 
					{
						message.append(city);
						if (!Utils.isEmpty(address))
							message.append(", ").append(address);
					}
					else if (!Utils.isEmpty(address)) 
						message.append(address);
					
					shareClickListener.setShareValues(name,
							message.toString(),
							imageUrl,
							item.getValue(R.string.K_OPENTABLE));
					
					// The pager is built only on the first delivery; afterwards the old booking
					// button is hidden before a new one is created, so repeated deliveries do not
					// leave the old one showing.
					if ( !initialized )
					{
						setupViewPager(viewPager);					
						buyButton = 
								setupBuyButton(item.getValue(R.string.K_OPENTABLE), R.string.find_a_table, GAAction.BUY_FIND_A_TABLE);
					}
					else
					{
						if (buyButton != null)
							buyButton.setVisibility(View.GONE);
						
						buyButton = 
								setupBuyButton(item.getValue(R.string.K_OPENTABLE), R.string.find_a_table, GAAction.BUY_FIND_A_TABLE);
					}
					
					initialized = true;
				}
				
			};

			
			@Override
			public void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
			
				// getDetail runs last, after viewPager is assigned, because the data callback
				// builds the pager on it.
				setContentView(R.layout.activity_detail);
				GATrackingHelper.trackScreen(GAScreen.LOCATION_DETAIL);
				init();						
			
				viewPager = (ViewPager) findViewById(R.id.viewpager);
				initAppBar(false);
				getDetail();
				
			}

			@Override
			protected void onDestroy()
			{
				// Disabled before super.onDestroy so a response posted after this point is not
				// applied to this activity.
				locationReady.setEnabled(false);
				super.onDestroy();
			}
			
			@Override
			protected void getDetail()
			{
				serviceUrl = confMan.getLocationsDetailUrl(itemId);
				DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS_DETAIL, this);
			}


			@Override
			public String getCommentType() 
			{
				return "locations";
			}

			
			@Override
			public void onDataReady(Object data)
			{
				locationReady.setData(data);
				handler.post(locationReady);
			}

			private void setupViewPager(ViewPager viewPager) {												
												
				// A limit of 2 keeps both tabs' fragments alive when the comments tab exists.
				viewPager.setOffscreenPageLimit(2);
				
				commentsTabCaption = getString(R.string.comments).toUpperCase();
				infoTabCaption = getString(R.string.info).toUpperCase();
				
				viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

				TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
				
				adapter.addFragment(LocationsInfoFragment.newInstance(item), infoTabCaption);
				
				// The comments tab is added only when the feature is enabled; its arguments carry
				// comment type, item guid and controller.
				if (confMan.isCommentFeatureEnabled()) {
					CommentsListFragment fragment = new CommentsListFragment();
					extras.putSerializable("comment_type", getCommentType());
					extras.putSerializable("itemId", getGuid());
					extras.putSerializable("controller", getController());
					fragment.setArguments(extras);
					adapter.addFragment(fragment, commentsTabCaption);
				}
				
				viewPager.setAdapter(adapter);

				tabLayout.setupWithViewPager(viewPager);
				tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
				
				View tab0 = ViewBuilder.setUpTabView(infoTabCaption, null, context);
				// Built in every case but only attached when the comments tab exists.
				View tab1 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
				
				tab0.setSelected(true);
				
				// Counts tabs given custom views; a count of 1 means only the info tab exists, and
				// the tab strip is hidden.
				int fragmentIndex = 0;
				
				tabLayout.getTabAt(fragmentIndex++).setCustomView(tab0);

				if (confMan.isCommentFeatureEnabled())
					tabLayout.getTabAt(fragmentIndex++).setCustomView(tab1);
				
				if (fragmentIndex == 1)					
					hideTabLayout();
					
				// Page 0 is the info tab, so it is tracked as the initial screen.
				GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_INFO_TAB);
				
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						
						String caption = tabLayout.getTabAt(position).getText().toString();						
						trackTabByCaption(caption);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

					@Override
					public void onPageScrollStateChanged(int state) { }
				});
				
				tabLayout.setPadding(0, 0, 0, 0);				
			}
			
			/**
			 * Captions that match neither tab are not tracked.
			 */
			private void trackTabByCaption(String caption) {
				
				if (infoTabCaption.equals(caption))
					GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_INFO_TAB);				
				else if (commentsTabCaption.equals(caption))
					GATrackingHelper.trackScreen(GAScreen.LOCATION_INFO_COMMENTS_TAB);				
			}
			
			@Override
			public void setUpActionPanel()
			{						
				// Buttons are added in a fixed order: share, check-in and comment only when their
				// features are enabled, favorite and like always.
				ArrayList<ActionButton> buttons = new ArrayList<ActionButton>();
				// A new listener is created each time the panel is set up; the check-in button
				// calls its execute.
				checkinClickListener = new OnCheckinClickListener(this);
				
				ActionButton actionCheckIn = ActionButton.create(
						R.string.ic_location,
						R.string.ic_location,
						actionPanel,
						new View.OnClickListener() {
							
							public void onClick(View v)
							{								
								checkinClickListener.execute();								
							}
						});
				
				if (confMan.isSharingFeatureEnabled())
					buttons.add(actionShare);
				
				if (confMan.isFoursquareEnabled())
					buttons.add(actionCheckIn);
				
				buttons.add(actionFavorite);				
				buttons.add(actionLike);
				
			    if (confMan.isCommentFeatureEnabled())				
			    	buttons.add(actionComment);								
				
				actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[]{}));
			}

			protected String getShareType()
			{
				return "location";
			}

			public String getController() {

				return "LocationsDetailViewController";
			}

			/**
			 * After the Foursquare login request, VenuesActivity opens with type "foursquare" only
			 * if the stored login flag is true; resultCode is not checked. All other request codes
			 * go to the superclass.
			 */
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				switch (requestCode) {
				case RequestCodes.LOGIN_FOURSQUARE:
					if (prefMan.getBoolean("isLoggedInFoursquare")) {												
						Intent intent = new Intent(App.get(), VenuesActivity.class);							
						intent.putExtra("type", "foursquare");												
						startActivity(intent);
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
				}
			}			
					
		}
