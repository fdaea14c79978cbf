package com.zalralor.viewHolders;

import android.widget.TextView;

/**
 * The views of one profile action row: icon, text, value and arrow.
 */
public class ProfileViewHolder {
	public TextView actionIcon;
	public TextView actionText;
	public TextView actionValue;
	public TextView actionArrow;
}
