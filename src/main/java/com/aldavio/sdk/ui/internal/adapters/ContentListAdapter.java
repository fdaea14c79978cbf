/*
 * Shows the SDK's active content in a list, keeping only activations whose content type is
 * "URL_CONTENT". FetchContentTask loads them off the UI thread, lets the client rewrite each one's
 * fields, then swaps them into mContents and refreshes the list. getView first asks the client for
 * a custom row; if none comes back, it inflates a row layout found by resource name and styles it
 * from the activation's fields. deleteItem deactivates an item in the SDK and drops it from the
 * local list.
 */
package com.aldavio.sdk.ui.internal.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.aldavio.sdk.ui.internal.util.ColorUtil;
import com.aldavio.sdk.ui.views.SignalCacheImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the list view that holds notifications.
 */
public class ContentListAdapter extends BaseAdapter {
	private static final String TAG = "ContentListAdapter";
	
	private Context mContext;
	/**
	 * Starts empty, is replaced whole by each finished fetch and is shrunk by deleteItem; getCount
	 * and getItem read it directly.
	 */
	private List<SignalActivation> mContents;
	
	/** Shared preferences file for the user's deleted contents. */
	private static final String PREF_FILE_NAME = "signal_user_deleted_contents";
	
	/** The name of the layout of a row in the list. */
	private static final String LAYOUT_LIST_ROW = "signal_content_list_item_layout";
	
	/** The ID of the title text view in that layout. */
	private static final String ID_TITLE = "signal_content_list_title";
	
	/** The ID of the subtitle text view in that layout. */
	private static final String ID_DESCRIPTION = "signal_content_list_description";
	
	/** The ID of the subtitle background view in that layout. */
	private static final String ID_DESCRIPTION_BG = "signal_content_list_description_bg";
	
	/** The ID of the image view in that layout. */
	private static final String ID_BACKGROUND_IMAGE = "signal_content_list_background_image";
	
	/**
	 * Set as the row view's tag, so a recycled row reuses its child views without calling
	 * findViewById again.
	 */
	public static class ContentViewHolder {
		public TextView titleView;
		public TextView subTitleView;
		public SignalCacheImageView bgImageView;
		public View subTitleBgView;
		public long contentID;
	}

	/**
	 * Create a new adapter.
	 * 
	 * @param context
	 */
	public ContentListAdapter(Context context) {
		// The list must exist before reload, because the list view may call getCount before the
		// fetch finishes; until then it reports zero rows.
		mContents = new ArrayList<SignalActivation>();
		
		// Returns at once; the contents arrive later in onPostExecute.
		reload();
		
		mContext = context;
	}
	
	/**
	 *  Get the shared preferences file of this adapter.
	 *  
	 *  @return The shared preferences object.
	 */
	private SharedPreferences getPreferences() {
		synchronized (this) {
			return mContext.getSharedPreferences(PREF_FILE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * Remove the item at the position. 
	 * 
	 * @param position
	 */
	public void deleteItem(int position) {
		// Deactivates in the SDK before the local removal and does not call notifyDataSetChanged,
		// so the caller must refresh the view; an out-of-range position makes List.get throw.
		SignalActivation activation = mContents.get(position);
		Signal.get().deactivateActivation(activation);
		mContents.remove(position);		
	}

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing; a negative position still
		// reaches List.get.
		if (position >= getCount()) {
			return null;
		}

		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		SignalActivation content = (SignalActivation) getItem(position);
		// The Long id is narrowed by intValue, so an id of 4294967297 becomes 1; a position past
		// the end yields 0.
		return (content == null) ? 0 : content.getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SignalActivation item = (SignalActivation) getItem(position);
		View result = null;

		// The client hook gets the first chance, and a non-null view it returns is used as is,
		// with no inflation or styling.
		if (SignalUI.get().getClient() != null) {
			result = SignalUI.get().getClient()
					.getContentNavigatorRowView(convertView, parent, item);
		}

		if (result == null) {
			result = convertView;
		} else {
			return result;
		}

		final SignalResources resources = SignalUIInternal.getInternal()
				.getResources();
		// Only these four names are checked; ID_DESCRIPTION_BG is looked up below without this
		// check.
		resources.confirmResourcesExist(LAYOUT_LIST_ROW, ID_TITLE,
				ID_DESCRIPTION, ID_BACKGROUND_IMAGE);

		ContentViewHolder viewHolder;
		// A null view means there is no recycled row, so a new one is inflated and its children
		// are cached in the tag. Otherwise the tag set by an earlier inflation is read back.
		if (result == null) {
			result = View.inflate(mContext,
					resources.getResourceLayout(LAYOUT_LIST_ROW), null);

			final SignalCacheImageView bgImageView = (SignalCacheImageView) result
					.findViewById(resources.getResourceId(ID_BACKGROUND_IMAGE));
			final TextView titleView = (TextView) result.findViewById(resources
					.getResourceId(ID_TITLE));
			final TextView subTitleView = (TextView) result
					.findViewById(resources.getResourceId(ID_DESCRIPTION));
			final View subTitleBgView = result
					.findViewById(resources.getResourceId(ID_DESCRIPTION_BG));

			viewHolder = new ContentViewHolder();
			viewHolder.titleView = titleView;
			viewHolder.subTitleView = subTitleView;
			viewHolder.bgImageView = bgImageView;
			viewHolder.subTitleBgView = subTitleBgView;
			
			result.setTag(viewHolder);
		} else {
			viewHolder = (ContentViewHolder) result.getTag();
		}
		
		String bgImage = item.getField("BG_IMAGE");
		String bgColor = item.getField("BG_COLOR");
		String subTitleTextColor = item.getField("SUBTITLE_TEXT_COLOR");
		String subTitleBgColor = item.getField("SUBTITLE_BG_COLOR");
		String subTitle = item.getField("SUBTITLE");
		String titleTextColor = item.getField("TITLE_TEXT_COLOR");
		String titleBgColor = item.getField("TITLE_BG_COLOR");
		String title = item.getField("TITLE");		
		// parseBoolean is true only for "true" in any case, so a missing or other value keeps the
		// titles shown.
		Boolean hideTitles = Boolean.parseBoolean(item.getField("HIDE_TITLES"));
		
		// The second argument is the default for each field: a black row, dark gray title and
		// subtitle boxes, and white text.
		int finalBackgroundColor = ColorUtil.getColorFromCustomString(bgColor, Color.BLACK);
		int finalTitleBoxColor = ColorUtil.getColorFromCustomString(titleBgColor, Color.DKGRAY);
		int finalTitleTextColor = ColorUtil.getColorFromCustomString(titleTextColor, Color.WHITE);
		int finalSubTitleBoxColor = ColorUtil.getColorFromCustomString(subTitleBgColor, Color.DKGRAY);
		int finalSubTitleTextColor = ColorUtil.getColorFromCustomString(subTitleTextColor, Color.WHITE);
		
		// Placeholder 0 means no placeholder: an image that is not cached yet sets nothing, and a
		// URL equal to the last one shown is skipped.
		viewHolder.bgImageView.configure(bgImage, 0, mContext);
		result.setBackgroundColor(finalBackgroundColor);
		viewHolder.titleView.setBackgroundColor(finalTitleBoxColor);
		viewHolder.titleView.setTextColor(finalTitleTextColor);
		viewHolder.titleView.setText(title);
		viewHolder.subTitleBgView.setBackgroundColor(finalSubTitleBoxColor);
		viewHolder.subTitleView.setTextColor(finalSubTitleTextColor);
		viewHolder.subTitleView.setText(subTitle);
		viewHolder.contentID = item.getId().intValue();
				
		Log.v(TAG, "Setting content " + item.getId() + " title: " + title + " hide=" + hideTitles);
		
		// Both branches set visibility, because a recycled row keeps the visibility of its last
		// item; the subtitle background view is never hidden.
		if (hideTitles != null && hideTitles) {			
			Log.v(TAG, "Titles are hidden for content " + item.getId());
			
			viewHolder.titleView.setVisibility(View.GONE);
			viewHolder.subTitleView.setVisibility(View.GONE);			
		} else {
			viewHolder.titleView.setVisibility(View.VISIBLE);
			viewHolder.subTitleView.setVisibility(View.VISIBLE);
		}

		return result;
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids come from getItemId, which is derived from each activation's id.
		return true;
	}

	/**
	 * Each call starts a new task, and each finished task replaces the list, so with overlapping
	 * calls the last one to finish wins.
	 */
	public void reload() {
		FetchContentTask fetchTask = new FetchContentTask();
		fetchTask.execute();
	}
	
	private class FetchContentTask extends AsyncTask<Void, Void, List<SignalActivation>>{
		@Override
		protected List<SignalActivation> doInBackground(Void... arg0) {
			// Runs off the UI thread and keeps the URL_CONTENT activations in the order the SDK
			// returns them.
			List<SignalActivation> activations = Signal.get().getAllActiveContent();
			List<SignalActivation> result = new ArrayList<SignalActivation>();
			
			for (SignalActivation activation : activations) {
				if ("URL_CONTENT".equals(activation.getContentType())) {
					result.add(activation);
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(List<SignalActivation> result) {
			for (SignalActivation activation : result) {
				if (SignalUI.get().getClient() != null) {
					// Runs on the UI thread; a null result from decorateCard leaves that
					// activation's original fields in place.
					JSONObject jsonData = SignalUI.get().getClient().decorateCard(activation.getFieldsDictionary());
					if (jsonData != null) {
						activation.setFieldsDictionary(jsonData);
					}
				}
			}
	
			// The swap and the notify both happen on the UI thread, so the list view never sees a
			// half-built list.
			mContents = result;
			
			notifyDataSetChanged();
		}
	}
}
