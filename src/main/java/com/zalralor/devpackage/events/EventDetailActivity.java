/*
 * Shows one event's detail screen. getDetail requests the record by the "guid" extra, and
 * onDataReady posts showsReady on the handler, or posts error when no row comes back. showsReady
 * fills the header with location, date range and image, and on its first run calls setupViewPager.
 * That builds the tabs enabled by configuration (info, going, photos, comments) and wires the buy,
 * map and share actions from the same row. Photo posting runs as a chain of request codes: the
 * source dialog leads to camera (121) or gallery (122), then the upload preview (123), and a
 * successful upload reloads the photos tab.
 */
package com.zalralor.devpackage.events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.views.ActionButton;
import com.zalralor.views.FontIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TimeZone;

public class EventDetailActivity extends BaseSocialActivity implements TwitterHelper.TwitterLoginInterface {
	
	/**
	 * Used as the log tag when the camera cannot be launched.
	 */
	public static final String TAG 						= EventDetailActivity.class.getName();
	
	/**
	 * Dialog ids handled by onCreateDialog.
	 */
	public static final int DIALOG_CALENDAR 			= 0;
	public static final int DIALOG_CHOOSE_PHOTO_SOURCE 	= 2;

	private OnCheckinClickListener checkinClickListener;
	/**
	 * Position of the going tab, set while tabs are built and read by updateCommentsCount; stays 0
	 * when social features are off.
	 */
	private int goingTabIndex = 0;
	/**
	 * Upper-cased captions that trackTabByCaption compares against the selected tab's text.
	 */
	private String commentsTabCaption, infoTabCaption, photosTabCaption;
	/**
	 * MediaStore entry created before the camera starts; the camera writes into it, so request 121
	 * reads the image from here rather than from the result intent.
	 */
	private Uri capturedImageURI;
	/**
	 * Row id (K_ID), passed to the photos tab and to the upload activity.
	 */
	private String itemId;
	/**
	 * Set by showsReady; setupViewPager, makeCalendarEvent and the buy listener all read it, so
	 * they depend on data having arrived first.
	 */
	private DataRow row;
	private TextView locationIcon;
	
	/**
	 * Index 0 is "take photo" and any other index is "choose photo", matching the order the
	 * options are added in onCreateDialog.
	 */
	private class OnSelectOptionClickListener implements DialogInterface.OnClickListener {
    	 
    	@Override
        public void onClick(DialogInterface dialog, int whichButton) {
    		if(whichButton == 0) {
    			if(Utils.isCameraAvailable()) {
    				startCameraIntent();
    			} else {
    				MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
    			}
    		} else {
    			startGalleryIntent();
    		}
            // Dismissed after every choice, including when the device has no camera.
            dialog.dismiss();
    	}
    }
	
	/**
	 * Runs on the handler after onDataReady; the row it reads from data is the one passed to
	 * setData.
	 */
	private final DataReadyRunnable showsReady = new DataReadyRunnable() {
		
		@Override
		public void execute() {
			row = (DataRow) data;
			
			// commentType and guid are inherited fields that later comment and share actions read.
			commentType = row.getValue("show");
			
			guid = row.getValue(R.string.K_GUID);
			String fullPost = row.getValue(R.string.K_BODY);
			
			itemId = row.getValue(R.string.K_ID);
			
			String city = row.getValue(R.string.K_CITY);
			String state = row.getValue(R.string.K_STATE);
			String venue = row.getValue(R.string.K_VENUE);
			
			// City and state are added only when the row has a title; venue goes on its own line.
			// For example, a title with city "A", state "B" and venue "V" gives "A, B\nV", while
			// an empty title gives just "V".
			StringBuffer location = new StringBuffer("");
			
			if(!TextUtils.isEmpty(row.getValue(R.string.K_TITLE))) {
				
				location.append(city);
				if(!TextUtils.isEmpty(state)) {
					location.append(", ").append(state);
				}
			}
			
			if(!TextUtils.isEmpty(venue)){
				if(!TextUtils.isEmpty(location)) {
					location.append("\n");
				}
				location.append(venue);
			}
			
			String startDate = row.getValue(R.string.K_TIMESTAMP);
			String endDate = row.getValue(R.string.K_END);
			String timezone = row.getValue(R.string.K_TIMEZONE);
			
			// Date range followed by the short zone name; an unknown zone id makes TimeZone fall
			// back to GMT, so " GMT" is appended.
			String posted = "" + DateUtil.getDateRange(startDate, endDate, timezone);
			
			TimeZone timeZone = TimeZone.getTimeZone(timezone);
			posted += (" " + timeZone.getDisplayName(false, TimeZone.SHORT));
			
			// The whole location row is hidden when there is nothing to show.
			if (!TextUtils.isEmpty(location.toString())) {
				TextView locationText = (TextView) findViewById(R.id.event_location_name);
				locationText.setText(location);
				locationText.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
				
				findViewById(R.id.event_location).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.event_location).setVisibility(View.GONE);
			}
			
			
			descriptionTV.setMaxLines(2);
			descriptionTV.setText(posted);
			
			imageUrl = UrlUtils.getDetailImageUrl(row);
			// Without an image, both the thumbnail and the blurred header are skipped.
			if(Utils.isEmpty(imageUrl)) {
				thumbnailIV.setVisibility(View.GONE);
			} else {
				// The share listener receives the loaded image so it can be attached when sharing.
				Glide.with(EventDetailActivity.this)
				.load(imageUrl)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(shareClickListener.getShareImageRequestListener())
				.into(thumbnailIV);
				
				setBlurredHeaderImage(imageUrl);
			}
			
			// Tabs are built only once; later deliveries of data refresh only the header.
			if(!initialized) {
				String webContent;
				//if fullPost content is available, it is injected into the html template
				if(TextUtils.isEmpty(fullPost)) {
					webContent = "";
				} else {
					// The body is injected into the HTML template; an empty body leaves the info
					// tab to depend on the map URL alone.
					webContent = WebHelper.constructWebDetail(fullPost, "htmltemplates/news_detail.html");
				}
				
				setupViewPager(viewPager, webContent, row.getValue(R.string.K_MAP_URL));
			}
			
			initialized = true;
		}
	};
	
	/**
	 * Finds the photos tab by its title and reloads its items; called after an upload returns.
	 */
	private Runnable photoPosted = new Runnable() {
		
		@Override
		public void run() {
			((EventPhotosFragment) ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.photos))).getItems(true);
		}
	};
	
	
	//=========================================
	//			EVENT HANDLERS
	//=========================================
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before init and the findViewById calls.
		setContentView(R.layout.activity_event_detail);
		
		controller = "TourBusDetailViewController";
		
		init();
		
		//============================================================
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// At most four tabs exist, so a limit of 4 keeps every tab's fragment alive while paging.
		viewPager.setOffscreenPageLimit(4);
		
		initAppBar(false);
		
		//============================================================
		getDetail();
		
		// viewPager must exist before getDetail, because showsReady builds the tabs into it.
		GATrackingHelper.trackScreen(GAScreen.EVENT_DETAIL);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK is handled here; other results go straight to super.
	    if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	        
	        // Camera result: the image is already in capturedImageURI; returns without calling
	        // super.
	        case 121 :
	        	if(capturedImageURI != null) {
	        		postPhoto(capturedImageURI.toString());
	        	}
	        	return;
	        	
	        // Gallery result: the picked image's URI comes in the result intent.
	        case 122 :
	        	if(data != null && data.getData() != null) {
	        		postPhoto(data.getDataString());
	        	}
	        	return;
	        	
	        // Upload finished: the photos tab is refreshed through the handler.
	        case 123 :
	        	handler.post(photoPosted);
	        	return;
	        	
	        case RequestCodes.LOGIN_FOURSQUARE:
	        	// VenuesActivity opens only if the Foursquare login flag is set; this case then
	        	// falls through to super.
	        	if(prefMan.getBoolean("isLoggedInFoursquare")) {
	        		Intent intent = new Intent(App.get(), VenuesActivity.class);
	        		intent.putExtra("type", "foursquare");
	        		startActivity(intent);
	        	}
	        	break;
	        }
	    }
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** The login is done: the going tab hears it as its login result (RequestCodes.TOUR_GOING). */
	@Override
	public void onFacebookLoginSuccess() {
		// Before data arrives there is no adapter, so a login result then is ignored.
		Fragment going = viewPager.getAdapter() == null ? null
				: ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.going));
		if(going != null) {
			going.onActivityResult(RequestCodes.TOUR_GOING, RESULT_OK, null);
		}
	}

	@Override
	public void onTwitterLoginSuccess() {
		// Twitter login is forwarded to the going tab the same way as Facebook.
		onFacebookLoginSuccess();
	}

	@Override
	public void onTwitterLoginFailure() {
	}

	/**
	 * Updates the count badge on the going tab at goingTabIndex on the UI thread, reusing the
	 * tab's existing custom view when it has one.
	 */
	public void updateCommentsCount(final String count) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View goingTab;
				View prevTabView = tabLayout.getTabAt(goingTabIndex).getCustomView();
				if(prevTabView != null) {
					goingTab = ViewBuilder.updateTabView(prevTabView, getString(R.string.going).toUpperCase(), count);
				} else {
					goingTab =  ViewBuilder.setUpTabView(getString(R.string.going).toUpperCase(), count, context);
				}
				
				tabLayout.getTabAt(goingTabIndex).setCustomView(goingTab);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		showsReady.setEnabled(false);
		super.onDestroy();
	}
	
	@Override
	public void onDataReady(Object data) {
		
		// setData is called even with a null row; a null row posts error instead of showsReady.
		EventDetailModel model = (EventDetailModel) data;
		DataRow row = model.getFirst();
		showsReady.setData(row);
		if(row != null) {
			handler.post(showsReady);
		} else {
			handler.post(error);
		}
	}
	
	@Override
	protected void getDetail() {
		
		// The section is TOUR_DETAIL when opened from TOUR and SESSIONS_DETAIL otherwise; the
		// response returns through onDataReady.
		serviceUrl = confMan.getToursDetailUrl(getGuid());
		String appSectionPreview = AppSections.TOUR_DETAIL;
		if(!AppSections.TOUR.equals(initiator)) {
			appSectionPreview = AppSections.SESSIONS_DETAIL;
		}
		
		DataAccess.newInstance().getData(serviceUrl, appSectionPreview, this);
	}
	
	@Override
	protected void setUpActionPanel() {
		// Button order is share, check-in, favorite, like, comment. Favorite and like are always
		// present; the others depend on configuration.
		ArrayList<ActionButton> buttons = new ArrayList<ActionButton>();
		
		checkinClickListener = new OnCheckinClickListener(this);
		ActionButton actionCheckIn = ActionButton.create(
	    		R.string.ic_location, R.string.ic_location, actionPanel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkinClickListener.execute();
			}
		});
		
		if(confMan.isSharingFeatureEnabled()) {
			buttons.add(actionShare);
		}
		
		if(confMan.isFoursquareEnabled()) {
			buttons.add(actionCheckIn);
		}
		buttons.add(actionFavorite);
		buttons.add(actionLike);
		if(confMan.isCommentFeatureEnabled()) {
			buttons.add(actionComment);
		}
		
		actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
	}
	
	@Override
	public String getController() {
		return "SessionsDetailViewController";
	}
	
	@Override
	protected String getShareType() {
		return "show";
	}

	@Override
	public String getCommentType() {
		return "show";
	}

	@Override
	public String getGuid() {
		// The guid must be present in the launch extras.
		return extras.getString("guid");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// An unknown id returns null.
		AlertDialog dialog = null;
		ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
		
		switch (id) {
			case DIALOG_CALENDAR :
				dialog = new AlertDialog.Builder(this).setPositiveButton(R.string.yes,
	                    new DialogInterface.OnClickListener() {
	                        @Override
							public void onClick(DialogInterface dialog, int whichButton) {
	                            // "Yes" creates the calendar event; "No thanks" runs the share
	                            // action instead.
	                            makeCalendarEvent();
	                            dismissDialog(DIALOG_CALENDAR);
	                        }
	                    })
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
                            	dismissDialog(DIALOG_CALENDAR);
								shareClickListener.execute();
							}
						}).setMessage(
						getString(R.string.add_to_calendar_dialog_message)).create();
				break;

			case DIALOG_CHOOSE_PHOTO_SOURCE :
				DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(this);
				
	    		// Order matters: position 0 must be "take photo" for OnSelectOptionClickListener.
	    		options.add(optionsListAdapter.new OptionItem(getString(R.string.take_photo), null));
	    		options.add(optionsListAdapter.new OptionItem(getString(R.string.choose_photo), null));
	    		
	    		optionsListAdapter.setItems(options);
				
				// -1 leaves no option preselected.
				dialog = new AlertDialog.Builder(this).setTitle(R.string.select_image_source)
						.setSingleChoiceItems(optionsListAdapter, -1, new OnSelectOptionClickListener())
						.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).create();
				break;
		}

		return dialog;
	}
	
	private void buy(String buyUrl) {
		// Records the purchase in analytics, then opens the link.
		GATrackingHelper.trackBuyEvent(GAAction.BUY_TICKETS);
    	new LaunchActionHelper(this, buyUrl, AppSections.TOUR_DETAIL).run();
    }
    
    private void setupViewPager(ViewPager viewPager, String data, String mapUrl) {
    	
    	viewPager.removeAllViews();
    	
    	viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    	
    	TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
	    
    	// The info tab exists only when there is body HTML or a map URL. The same test at the
    	// tab-view step keeps tab indices aligned with the adapter order.
    	if( !TextUtils.isEmpty(data)|| !TextUtils.isEmpty(mapUrl)) {
    		adapter.addFragment(WebBasedFragment.newInstance(data, false, null, null, mapUrl), getString(R.string.info));
    	}
    	
    	// This local shadows the field, but both come from K_ID.
    	String itemId = row.getValue(R.string.K_ID);
    	
    	String going_count = row.getValue(R.string.K_GOING);
		String past = row.getValue(R.string.K_PAST);
		
		final int TOGGLE_GOING = 0, TOGGLE_WANT = 1;
		int toggleType;
		// A past event ("1") gets the going toggle; anything else, including empty, gets the want
		// toggle.
		if(!Utils.isEmpty(past) && past.equals("1")) {
			toggleType = TOGGLE_GOING;
		} else {
			toggleType = TOGGLE_WANT;
		}
		
		// -1 when the launching screen gave no position.
		int position = extras.getInt("position", -1);
		
		infoTabCaption = getString(R.string.info).toUpperCase();
		photosTabCaption = getString(R.string.photos).toUpperCase();
		commentsTabCaption = getString(R.string.comments).toUpperCase();
    	
    	// Going and photos tabs are added together, only when social features are on.
    	if(confMan.isSocialEnabled()) {
    		EventGoingFragment eventGoingFragment = EventGoingFragment.newInstance(itemId, going_count, toggleType, position, row);
    		adapter.addFragment(eventGoingFragment, getString(R.string.going));
    		adapter.addFragment(EventPhotosFragment.newInstance(this.itemId), getString(R.string.photos));
    	}
    	
		if(confMan.isCommentFeatureEnabled()) {
			CommentsListFragment fragment = new CommentsListFragment();
			// The activity's own extras bundle gains the comment arguments and is handed to the
			// fragment as its arguments.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragment.setArguments(extras);
			adapter.addFragment(fragment, commentsTabCaption);
		}
		
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
		
		// ind follows the adapter order. For example, with no info tab and social and comments on,
		// going is 0, photos 1 and comments 2, so goingTabIndex is 0.
		int ind = 0;
		
		if(!TextUtils.isEmpty(data) || !TextUtils.isEmpty(mapUrl)) {
			setTabView(infoTabCaption, ind);
			ind++;
		}
		
		if(confMan.isSocialEnabled()) {
			setTabView(getString(R.string.going).toUpperCase(), ind);
			goingTabIndex = ind;
			ind ++;
			setTabView(photosTabCaption, ind);
			ind++;
		}
		
		if(confMan.isCommentFeatureEnabled()) {
			setTabView(commentsTabCaption, ind);
		}
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				String caption = tabLayout.getTabAt(position).getText().toString();
				// Any caption that matches none of the three stored captions is tracked as the
				// going tab.
				trackTabByCaption(caption);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		tabLayout.setPadding(0, 0, 0, 0);
		tabLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
		// With one tab or none, the tab strip is hidden.
		if(tabLayout.getTabCount() <= 1) {
			hideTabLayout();
		}
		
		setupBuyButton(row.getValue(R.string.K_LINK), R.string.buy_tickets, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buy(row.getValue(R.string.K_LINK));
			}
		});
		
		String city = row.getValue(R.string.K_CITY);
		String state = row.getValue(R.string.K_STATE);
		String venue = row.getValue(R.string.K_VENUE);
		String address = row.getValue(R.string.K_ADDRESS);
		
		// Here location is comma-separated, e.g. "A, B, V", unlike the header's line break; a
		// non-empty address takes priority as the caption.
		StringBuffer location = new StringBuffer(city);
		if(!Utils.isEmpty(state)) {
			location.append(", ").append(state);
		}
		
		if(!Utils.isEmpty(venue)) {
			location.append(", ").append(venue);
		}
		
		final String lon = row.getValue(R.string.K_LON);
		final String lat = row.getValue(R.string.K_LAT);
		
		String mapCaption;
		
		if(!TextUtils.isEmpty(address)) {
			mapCaption = address;
		} else {
			mapCaption = location.toString();
		}
		
		titleTV.setText(mapCaption);
		setToolbarValue(mapCaption);
		titleTV.setMaxLines(2);
		
		// imageUrl was already set by showsReady before it called this method.
		shareClickListener.setShareValues(
				mapCaption,
				Strings.convertToNonHtml(row.getValue(R.string.K_BODY)),
				imageUrl,
				row.getValue(R.string.K_LINK));
		
		locationIcon = (TextView) findViewById(R.id.event_location_icon);
		locationIcon.setText(R.string.ic_map);
		locationIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		locationIcon.setTypeface(FontIcon.iconTypeface);
		
		final String caption = mapCaption;
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewMap(caption, lat, lon);
			}
		};
		
		// Tapping the header frame opens the map for the caption and coordinates.
		frameLayout.setOnClickListener(listener);
	}
    
    private void setTabView(String caption, int ind) {
		View tab = ViewBuilder.setUpTabView(caption, null, context);
		// The first tab starts selected; a tab must already exist at ind, so this runs after
		// setupWithViewPager.
		if(ind == 0) {
			tab.setSelected(true);
		}
		tabLayout.getTabAt(ind).setCustomView(tab);
	}
	
	private void trackTabByCaption(String caption) {
		if(infoTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_INFO_TAB);
		} else if(commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_COMMENTS_TAB);
		} else if(photosTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_PHOTOS_TAB);
		} else {
			GATrackingHelper.trackScreen(GAScreen.EVENT_INFO_GOING_TAB);
		}
	}
    
    /**
     * Shows a dead-link toast only when both coordinates are exactly "0" and the caption is empty;
     * "0.0" does not match. Otherwise it tries a geo: URI and falls back to the web maps URL when
     * no app resolves it.
     */
    private void viewMap(String caption, String sLat, String sLon) {
		
    	BigDecimal zero = new BigDecimal(0);
		if(sLat.equals(zero.toString()) 
				&& sLon.equals(zero.toString())
				&& Utils.isEmpty(caption)) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			return;
		}
		
		String mapUrl = Strings.build("http://maps.google.com/maps?q=", caption, "@", sLat, ",", sLon);
		String geoUrl = Strings.build("geo:", sLat, ",", sLon, "?q=", caption);//GEO intent
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(geoUrl));
		if (intent.resolveActivity(getPackageManager()) != null) {//if available app to support GEO
		    startActivity(intent);
		} else {//no map apps available
			new LaunchActionHelper(this, mapUrl, AppSections.TOUR_DETAIL).run();
		}
		
	}
    
    private void makeCalendarEvent() {
		
		// Title is city plus state, description the body, location venue plus address, and start
		// and end come from the row's timestamps.
		Intent intent = ShareActionHelper.createCalendarIntent(
				Strings.build(row.getValue(R.string.K_CITY), " ", row.getValue(R.string.K_STATE)),
				row.getValue(R.string.K_BODY),
				Strings.build(row.getValue(R.string.K_VENUE), " ", row.getValue(R.string.K_ADDRESS)),
				row.getValue(R.string.K_TIMESTAMP),
				row.getValue(R.string.K_END)
				);
		startActivity(intent);
	}
    
    private void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra("return-data", true);
	    // An empty image entry is inserted first so the camera has a target; its URI is kept for
	    // the 121 result.
	    capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
        try {
            this.startActivityForResult(intent, 121);
        } catch (ActivityNotFoundException e) {
            // A missing camera app is only logged, and capturedImageURI stays set.
            L.e(TAG, "", e);
        }
	}
    
    private void startGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		
		// Result code 122 is read in onActivityResult.
		this.startActivityForResult(intent, 122);
	}
    
    private void postPhoto(String imageUri) {
    	
    	// The upload screen receives the image URI string and the event id, and its result (123)
    	// triggers the photos refresh.
    	Intent intent = new Intent(this, EventPhotoPreviewUploadActivity.class);
    	intent.putExtra("imageUri", imageUri);
    	intent.putExtra("id", itemId);
        startActivityForResult(intent, 123);
    }
}
