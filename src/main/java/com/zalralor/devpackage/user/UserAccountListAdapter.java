/*
 * Turns a list of HashMap rows into profile-style list rows and runs a row's stored action when
 * that row is clicked. Each map's keys choose its kind: a ready-made "view" is returned unchanged,
 * and a "header" becomes a HeaderTextView. Any other row inflates profile_row and fills it from
 * "label", "value", "icon" and "tintIcon". Rows that carry an "action" Runnable are styled as
 * links and run it on click, and setHasHeader shifts click positions past a list header.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ProfileViewHolder;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * user account list
 **/
public class UserAccountListAdapter extends AbstractListAdapterObjects{
	public static final String TAG = UserAccountListAdapter.class.getName();
	private int globalColor;
	private boolean hasHeader;
	
	public UserAccountListAdapter(Activity pActivity, DataRow item) {
		super(pActivity);		
		globalColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR);
	}
	
	public void setHasHeader(boolean pHasHeader) {
		hasHeader = pHasHeader;
	}

	 public View getView(final int position, View convertView, ViewGroup parent) {
		 
		 ProfileViewHolder holder = new ProfileViewHolder();;
		 View rowView;
		 
		 @SuppressWarnings("unchecked")
		 HashMap<String, Object> row = (HashMap<String, Object>) items.get(position);
		 // Key presence decides the row kind; "view" is checked first, so a map with both "view"
		 // and "header" is shown as the given view.
		 final boolean isView = row.containsKey("view");
		 final boolean canLink = row.containsKey("action");
		 
		 if (isView) {
			 rowView = (View)row.get("view");
		 } else {
			 final boolean isHeader = row.containsKey("header");
			 
			 if (isHeader) {
				 // The divider is hidden only for a header at position 0, so the first section
				 // gets no line above it.
				 rowView = new HeaderTextView(activity, (String) row.get("header"));
				 ViewBuilder.expandHeader((HeaderTextView) rowView);
				 ((HeaderTextView)rowView).setDividerVisible(position != 0);
			 } else {
				 rowView = mInflater.inflate(R.layout.profile_row, parent, false);
				 rowView.setTag(holder);
				 holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
			 	 holder.actionValue = (TextView) rowView.findViewById(R.id.action_value);
			 	 holder.actionIcon = (TextView) rowView.findViewById(R.id.action_icon);
			 	 holder.actionArrow = (TextView) rowView.findViewById(R.id.action_arrow);
				 
				 // Icons are tinted unless the row explicitly sets "tintIcon" to false.
				 final boolean tintIcon = row.containsKey("tintIcon") ? (Boolean) row.get("tintIcon") : true;
			
				 //Set the style
				 final String label = (String) row.get("label");
				 final String value = (String) row.get("value");
				 // A row without "icon" passes 0 to profileRow.
				 final int icon = row.containsKey("icon") ? (Integer) row.get("icon") : 0;
				 // canLink is true only for rows holding an "action", so rows without one are not
				 // styled as clickable.
				 ViewBuilder.profileRow(rowView, label, value, icon, tintIcon, position, canLink, true);
				 holder.actionText.setTextSize(14.0F);
			 }		 
		 }
		 return rowView;
	 }
	 
	/**
	 * Replaces the whole list rather than appending, then refreshes the view.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> pItems) {
		items.clear();
		items.addAll(pItems);
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pPosition, long id) {
		// Offline clicks show a toast and stop before any action runs.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		// With a header row the list positions are one ahead of items; a click at position 3 reads
		// items index 2.
		final int position = hasHeader ? pPosition - 1 : pPosition;
		HashMap<String, Object> row = (HashMap<String, Object>) items.get(position);
		// Header and plain rows have no "action", so clicks on them do nothing.
		if(!row.containsKey("action"))
			return;
		Runnable action = (Runnable)row.get("action");
		action.run();

	}
	
}
