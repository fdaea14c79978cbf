package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of an enhanced media row; its icons are TextViews, not images.
 */
public class EnhancedMediaViewHolder {
	public TextView title;
	public TextView playImage;
	public TextView playCountTxt;
	public TextView likeImage;
	public TextView likeCountTxt;
	public TextView commentsImage;
	public TextView commentCountTxt;
	public TextView videoIndicator;
	public ImageView mediaImage;
	public RelativeLayout statsContainer;
}
