package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a row with an avatar, title and subtitle.
 */
public class SimpleAvatarRowViewHolder {
	public TextView title;
	public TextView subtitle;
	public ImageView avatar;
}
