/*
 * Renders rows of official recent activity, each with a cleaned summary, a formatted creation date
 * and an icon chosen by the item's type. When the item has associated content, the row also shows
 * a card with a title, subtitle, thumbnail and an optional action link. getView reuses recycled
 * rows through a ViewHolder built once in makeView, so each branch resets the visibility and sizes
 * it touches. Tapping a row launches the associated content's link, or the creator's link when
 * there is no associated content. Tapping the action area records a tracking event and launches
 * the action URL.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecentActivityOfficialListAdapter extends AbstractListAdapter {
	public static final String TAG = RecentActivityOfficialListAdapter.class.getName();

	private Activity activity;	

	public RecentActivityOfficialListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
    	ViewHolder holder;
         
        if (rowView == null) {
        	holder = new ViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        
        DataRow item = items.get(position);
		ViewBuilder.backgroundStyle(holder.view );
		holder.cardView.setCardBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		//summary
		ViewBuilder.smallTitleText(holder.summary, Strings.stripPresChars(item.getValue(R.string.K_SUMMARY)));
		
		//timeago
		String date = DateUtil.getDateTimeFormatted(item.getValue(R.string.K_CREATED), "MMMM dd, yyyy");
		// The creation date is reformatted with the pattern "MMMM dd, yyyy" (full month name,
		// two-digit day, four-digit year) before it is shown.
		ViewBuilder.timeAgoText(holder.timeago, date);		
		
		//activity type icon
		String type = item.getValue(R.string.K_TYPE);
		// getActivityFontIcon gives -1 for a type it cannot map, and the text is then cleared so a
		// recycled row does not keep the previous row's icon.
		int iconResId = getActivityFontIcon(type);
		if(iconResId != -1) {
			holder.activityTypeIcon.setText(iconResId);
		} else {
			holder.activityTypeIcon.setText("");
		}
		holder.activityTypeIcon.setTypeface(FontIcon.iconTypeface);
		holder.activityTypeIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		//associated content object		
		DataRow associatedContent = item.getChild(R.string.K_ASSOCIATED_CONTENT);
		
		// With no associated content the whole card section is hidden. Otherwise each part below
		// is shown or hidden on its own, and cardHasText records whether any text was set.
		if(associatedContent != null) {
			holder.line.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
			boolean cardHasText = false;
	         
			//title 			
			if(!Utils.isEmpty(associatedContent.getValue(R.string.K_TITLE_TEXT))) {
		        ViewBuilder.contentTitleText(holder.title, associatedContent.getValue(R.string.K_TITLE_TEXT));
				cardHasText = true;
		        holder.title.setVisibility(View.VISIBLE);
			} else {
		        holder.title.setVisibility(View.GONE);
			}
			
			//subtitle
			if(!Utils.isEmpty(associatedContent.getValue(R.string.K_DETAIL_TEXT))) {
		        // Detail text wins over attribution: the attribution is shown only when the detail
		        // text is empty, and the subtitle is hidden when both are empty.
		        ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_DETAIL_TEXT));
				cardHasText = true;
		        holder.subTitle.setVisibility(View.VISIBLE);
			} else if(!Utils.isEmpty(associatedContent.getValue(R.string.K_ATTRIBUTION))) {
		        ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_ATTRIBUTION));
				cardHasText = true;
		        holder.subTitle.setVisibility(View.VISIBLE);
			} else {
		        holder.subTitle.setVisibility(View.GONE);
			}

			//content image
			DataRow associatedContentImg = associatedContent.getChild(R.string.K_THUMBNAIL_IMG);
			// The image is hidden first so a recycled row keeps no stale image. It becomes visible
			// only when the path thumbnail_img → urls → two_x yields a non-empty URL.
			holder.contentImage.setVisibility(View.GONE);

			if(associatedContentImg != null) {
				DataRow associatedContentImgUrl = associatedContentImg.getChild(R.string.K_URLS);
				
				if(associatedContentImgUrl != null) { 
					final String contentImageUrl = associatedContentImgUrl.getValue(R.string.K_TWO_X);
					
					if(Utils.isEmpty(contentImageUrl)) {
						holder.contentImage.setVisibility(View.GONE);												
					} else {
						final ViewHolder rowHolder = holder;
						
						// Loads the thumbnail centre-cropped with rounded corners on all sides and
						// a cross-fade, keeping it in both the memory and disk caches.
						Glide.with(activity)
						.load(contentImageUrl)
						.centerCrop()
						.listener(new RequestListener<String, GlideDrawable>() {
                            // On failure the placeholder drawable is set directly; returning false
                            // still lets Glide carry out its own failure handling for the target.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
		                        rowHolder.contentImage.setImageResource(Utils.getPlaceholderId());
		                        return false;
		                    }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
						.bitmapTransform(new RoundedCornersTransformation(activity, 2, 0, RoundedCornersTransformation.CornerType.ALL))						
						.crossFade()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.contentImage);						
						holder.contentImage.setVisibility(View.VISIBLE);
					}
				}								
			}
			
			//action link
			String actionUrl = associatedContent.getValue(R.string.K_ACTION_URL);
			String actionTitle = associatedContent.getValue(R.string.K_ACTION_TITLE);
			
			// The action link is hidden when the URL is empty or contains "itunes". Otherwise the
			// upper-cased action title is shown, and a click launches that URL.
			if(Utils.isEmpty(actionUrl) || actionUrl.contains("itunes")) {
				holder.actionLayout.setVisibility(View.GONE);			
			} else {
				ViewBuilder.price(holder.actionTV, actionTitle.toUpperCase());
				holder.actionLayout.setVisibility(LinearLayout.VISIBLE);
				holder.actionLayout.setOnClickListener(new OnActionClickRunnable(actionUrl));
			}
			
			//no text in the card, need to maintain squared shape of the card
			if(!cardHasText) {				
				// With no text, the card's width is set to its height to keep it square. With
				// text, the width captured in makeView is restored, because a recycled row may
				// still carry the squared width.
				ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
				params.width = params.height;
				holder.cardView.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
				params.width = holder.cardWidth;
				holder.cardView.setLayoutParams(params);
			}

	        holder.associatedContent.setVisibility(View.VISIBLE);
		} else {
	        holder.associatedContent.setVisibility(View.GONE);
		}
		
		return ViewBuilder.listViewRow(rowView, position, false, null);
	}

	/**
	 * Maps the type string through RecentActivityType to an icon-font string resource. For
	 * example, "shows" gives EVENT and so ic_activity_event, while an unknown or null type leaves
	 * -1.
	 */
	private int getActivityFontIcon(String type) {
		int iconResId = -1;
		
		RecentActivityType activityType = RecentActivityType.getActivityType(type);
		
		if(activityType != null) {
			switch (activityType) {
			case EVENT:
				iconResId = R.string.ic_activity_event;
				break;
			case NEWS:
				iconResId = R.string.ic_activity_news;
				break;
			case PHOTO:
				iconResId = R.string.ic_activity_photo;
				break;
			case AUDIO:
				iconResId = R.string.ic_activity_audio;
				break;
			case VIDEO:
				iconResId = R.string.ic_activity_video;
				break;
			}
		}
		
		return iconResId;
	}
	
    private View makeView(ViewGroup parent, ViewHolder holder) {
        
        // The row is inflated without attaching it to the parent, because the list adds the
        // returned row itself.
        View rowView = mInflater.inflate(R.layout.recent_activity_official_item_row, parent, false);
		holder.view = rowView;

		holder.activityTypeLayout = (LinearLayout) rowView.findViewById(R.id.icon_official_layout);
    	
        // The icon's background from the layout is cast to a GradientDrawable and tinted once
        // here, not on every bind.
        GradientDrawable drawable = (GradientDrawable) holder.activityTypeLayout.getBackground();
        drawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));       	

        holder.activityTypeIcon = (FontIcon) rowView.findViewById(R.id.icon_official);        
        holder.summary = (TextView) rowView.findViewById(R.id.summary);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);        
        holder.associatedContent = (LinearLayout) rowView.findViewById(R.id.associated_content);
        
        holder.line = (ImageView) rowView.findViewById(R.id.line);
        
        //associated content object

        holder.cardView = (CardView) rowView.findViewById(R.id.card);        
        holder.title = (TextView) rowView.findViewById(R.id.subtitle);
        // Captured before any bind changes it, so getView can put back the layout's own card width
        // after a row has been squared.
        holder.cardWidth = holder.cardView.getLayoutParams().width;
        holder.actionTV = (TextView) rowView.findViewById(R.id.action);
        holder.actionLayout = (LinearLayout) rowView.findViewById(R.id.action_layout);        
        holder.contentImage = (ImageView) rowView.findViewById(R.id.content_image);
        holder.subTitle = (TextView) rowView.findViewById(R.id.detail);

        // The holder is kept in the view's tag so getView can fetch it back when the row is
        // recycled.
        rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Caches the row's child views found in makeView, plus the card's original width, so that
	 * binding does no view lookups.
	 */
	private static class ViewHolder {
    	View view;
    	TextView summary;
    	TextView timeago;
    	FontIcon activityTypeIcon;
    	
    	//associated content object
    	LinearLayout associatedContent;
    	LinearLayout activityTypeLayout;
    	ImageView line;
    	
    	//details
    	CardView cardView;
    	int cardWidth;
    	TextView title;
    	TextView actionTV;
    	LinearLayout actionLayout;
    	ImageView contentImage;
    	TextView subTitle;
    }

	/**
	 * Picks the URL to open for a row: the associated content's link if that content exists, else
	 * the creator's link URL, else an empty string.
	 */
	private String getContentUrl(int position) {
        DataRow row = items.get(position);
        DataRow associated = row.getChild(R.string.K_ASSOCIATED_CONTENT);
        DataRow creator =  row.getChild(R.string.K_CREATOR);
		
        String url = "";

        if(associated != null) {		        
    		url = associated.getValue(R.string.K_LINK);
        } else if(creator != null) {
    		url = creator.getValue(R.string.K_LINK_URL);
        }
        
        return url;
	}
	
    /**
     * Any exception from the launch is caught and logged, so a failing link does not end the click
     * handling; no tracking event is sent here, unlike the action link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        try {
			new LaunchActionHelper(activity, getContentUrl(position), AppSections.RECENT_ACTIVITY).run();
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
    }

    /**
     * Listener bound to one row's action URL; a new one is set on each bind, so it always matches
     * the row's current item.
     */
    private class OnActionClickRunnable implements View.OnClickListener {
    	
    	private String actionUrl;
    	
		public OnActionClickRunnable(String actionUrl) {
    		this.actionUrl = actionUrl;
		}

		@Override
		public void onClick(View v) {
        	GATrackingHelper.trackActivitySelectItem();
            new LaunchActionHelper(activity, actionUrl, AppSections.RECENT_ACTIVITY).run();
		}
    }

}
