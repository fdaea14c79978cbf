package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a row with a full avatar, body text, time and comment control.
 */
public class FullAvatarRowViewHolder {
	public TextView title;
	public TextView body;
	public TextView timeago;
	public ImageView avatar;
	public RelativeLayout commentControl;
}
