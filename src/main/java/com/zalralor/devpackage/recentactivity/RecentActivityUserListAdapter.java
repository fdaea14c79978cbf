/*
 * Renders rows of user recent activity: a circular creator avatar, the creator's name in bold
 * followed by the summary, the associated content's title, a message and an elapsed-time label.
 * Each part is hidden when its data is empty, so a recycled row, reused through the ViewHolder
 * from makeView, shows nothing stale. Tapping a row records a tracking event, then launches the
 * associated content's link, or else the creator's link.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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

public class RecentActivityUserListAdapter extends AbstractListAdapter {
	public static final String TAG = RecentActivityUserListAdapter.class.getName();

	private Activity activity;	

	public RecentActivityUserListAdapter(Activity activity) {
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
		ViewBuilder.backgroundStyle(holder.view);
		// Both start empty, so without a creator no image is loaded and the summary gets no name
		// prefix.
		String imageUrl = "";
		String userName = "";

		//creator image		
		DataRow creator = item.getChild(R.string.K_CREATOR);		
		
		// The avatar URL is read along the path creator → thumbnail_img → urls → two_x; if any
		// step is missing, the URL stays empty.
		if(creator != null) {
			DataRow creatorImg = creator.getChild(R.string.K_THUMBNAIL_IMG);
			
			if(creatorImg != null) {
				DataRow creatorImgUrl = creatorImg.getChild(R.string.K_URLS);

				if(creatorImgUrl != null) {
					imageUrl = creatorImgUrl.getValue(R.string.K_TWO_X);				
				}
			}
		
			// An empty URL makes Glide load the placeholder resource id instead, so a recycled
			// row's old avatar is always replaced.
			Object imageUrlToLoad = Utils.isEmpty(imageUrl) ? Integer.valueOf(Utils.getPlaceholderId()) : imageUrl; 
			final ViewHolder rowHolder = holder;
			
            // Loaded as a bitmap so the custom target can wrap it in a circular
            // RoundedBitmapDrawable rather than setting it plainly.
            Glide.with(activity)
            .load(imageUrlToLoad)
            .asBitmap()
            .centerCrop()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(new BitmapImageViewTarget(holder.userImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    rowHolder.userImage.setImageDrawable(circularBitmapDrawable);
                }
            });
			
			((View) holder.userImage.getParent()).setVisibility(View.VISIBLE);
			userName = creator.getValue(R.string.K_NAME);
		} else {
			((View) holder.userImage.getParent()).setVisibility(View.GONE);
		}
		
		//summary
		String summary = Strings.stripPresChars(item.getValue(R.string.K_SUMMARY));

        // Example: the name "band" and the summary "posted a photo" give "band posted a photo",
        // with the first four characters bold. With no creator the name is "", so the text is only
        // the summary and the bold span has zero length.
        if (Utils.isEmpty(userName) && Utils.isEmpty(summary)) {
        	holder.summary.setVisibility(View.GONE);
        } else {
        	holder.summary.setVisibility(View.VISIBLE);			        
        	StringBuilder resultString = new StringBuilder("");

        	if (Utils.isEmpty(summary)) { // user name only
        		resultString.append(userName);
        	} else if (Utils.isEmpty(userName)) { // summary only
        		resultString.append(summary);
        	} else { // user name + summary
        		resultString.append(userName).append(" ").append(summary);
        	}

        	// The setText below replaces the text given here with the same string carrying the
        	// bold span.
        	ViewBuilder.smallTitleText(holder.summary, resultString.toString());

        	//user name in bold
        	Spannable wordToSpan = new SpannableString(resultString.toString());
        	wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	holder.summary.setText(wordToSpan);
        }

		//associated content title
		DataRow associatedContent = item.getChild(R.string.K_ASSOCIATED_CONTENT);

		// The title is shown only when associated content exists and has non-empty title text.
		if(associatedContent != null) {
			if(!Utils.isEmpty(associatedContent.getValue(R.string.K_TITLE_TEXT))) {
				ViewBuilder.contentTitleMediumText(holder.title, associatedContent.getValue(R.string.K_TITLE_TEXT));
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
			}
		} else {
			holder.title.setVisibility(View.GONE);
		}		
		
		//message
		String message = item.getValue(R.string.K_MESSAGE);
		
		if(!Utils.isEmpty(message)) {
			ViewBuilder.titleText(holder.message, message);
			holder.message.setVisibility(View.VISIBLE);						
		} else {
			holder.message.setVisibility(View.GONE);
		}

		//time ago
		String createdDate = item.getValue(R.string.K_CREATED);
		// An empty result from getTimeElapsed hides the label rather than leaving a blank line.
		String timeElapsed = DateUtil.getTimeElapsed(createdDate);

		if(!Utils.isEmpty(timeElapsed)) {
			ViewBuilder.subtitleText(holder.timeAgo, timeElapsed);
			holder.timeAgo.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			holder.timeAgo.setVisibility(View.VISIBLE);
		} else {
			holder.timeAgo.setVisibility(View.GONE);
		}
		
		return ViewBuilder.listViewRow(rowView, position, false, null);
	}
	
    private View makeView(ViewGroup parent, ViewHolder holder) {
        
        View rowView = mInflater.inflate(R.layout.recent_activity_user_item_row, parent, false);
		holder.view = rowView;

    	holder.userImage = (ImageView) rowView.findViewById(R.id.content_image);
    	
        holder.summary = (TextView) rowView.findViewById(R.id.summary);        
        holder.title = (TextView) rowView.findViewById(R.id.description);
        holder.message = (TextView) rowView.findViewById(R.id.message);        
        holder.timeAgo = (TextView) rowView.findViewById(R.id.timeago);        

        rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Caches the child views found once in makeView; the parent of userImage is the view that is
	 * shown or hidden along with the avatar.
	 */
	private static class ViewHolder {
    	View view;
    	
    	//user image
    	ImageView userImage;

    	TextView summary;
    	TextView title;
    	TextView message;
    	TextView timeAgo;
    }

	/**
	 * Unlike the official adapter, the tracking event is sent before the launch, even when the
	 * launch then fails and is only logged.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
    	GATrackingHelper.trackActivitySelectItem();
        try {
			new LaunchActionHelper(activity, getContentUrl(position), AppSections.RECENT_ACTIVITY).run();
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
    }

	/**
	 * Makes the same choice as the official adapter: the associated content's link, else the
	 * creator's link URL, else an empty string.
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

}
