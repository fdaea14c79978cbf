/*
 * Shows an associated content card with an optional image, a title and a subtitle. Callers store
 * values through the setters and then call init(), which inflates associated_content, copies the
 * current values into it and adds it as a child. Setter calls after init() do not touch the views
 * already shown.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

import net.manageapps.app_95125.R;

public class AssociatedContentView extends RelativeLayout {

	public static final String TAG = AssociatedContentView.class.getName();

	private Context context;
	private String subtitle;
	private String detail;
	private String title;
	private TextView buy;
	private String contentImageUrl;

	public AssociatedContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AssociatedContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AssociatedContentView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Each call inflates and adds another copy of the layout, so calling it twice stacks two
	 * cards.
	 */
	public void init(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own root layout_* attributes are dropped, and addView
		// later gives the view its default params.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.associated_content,null, false);

		ImageView image = (ImageView)rl.findViewById(R.id.content_image);
		// Glide loads the image asynchronously, center-crops it and cross-fades it in, and it may
		// come from the memory cache or the disk cache of both source and result.
		if (!Utils.isEmpty(contentImageUrl)) {
			image.setVisibility(VISIBLE);
			Glide.with(getContext())
					.load(contentImageUrl)
					.centerCrop()
					.crossFade()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(image);
		} else {
			image.setVisibility(GONE);
		}

		TextView titleTxt = (TextView) rl.findViewById(R.id.title);
		titleTxt.setText(title);
		titleTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		TextView subtitleTxt = (TextView) rl.findViewById(R.id.subtitle);
		subtitleTxt.setText(subtitle);
		subtitleTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		// Only the typeface is set, so the view shows the layout's own detail text, not the detail
		// field.
		TextView detailTxt = (TextView) rl.findViewById(R.id.detail);
		detailTxt.setTypeface(Typeface.DEFAULT);

		addView(rl);
	}

	public void setContentImageUrl(String contentImageUrl) {
		this.contentImageUrl = contentImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Does nothing while buy is null. Unlocking uses INVISIBLE, so the space stays reserved.
	 */
	public void setLocked(boolean locked) {
		if (buy != null) {
			if (locked) {
				buy.setVisibility(VISIBLE);
			} else {
				buy.setVisibility(INVISIBLE);
			}
		}
	}
}
