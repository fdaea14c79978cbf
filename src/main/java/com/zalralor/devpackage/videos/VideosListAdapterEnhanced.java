/*
 * Builds and binds each video row: a row view and its holder are created once, then every getView
 * rebinds the title, thumbnail, lock or play indicator, and play, like and comment counts from
 * that row's DataRow. Theme colours, icon typeface, fixed glyphs and the comment-feature toggle
 * are applied only when a view is first inflated. Per-row values are set on every bind so that
 * recycled views do not show another row's data. Tap handling is inherited from the base adapter.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.FontIcon;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract {

	public VideosListAdapterEnhanced(Activity act) {
		super(act);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		EnhancedMediaViewHolder vh;
        View rowView = convertView;
        
		// A null convertView means nothing can be recycled; otherwise the holder stored by
		// makeView through setTag is reused.
		if (rowView == null) {
			vh = new EnhancedMediaViewHolder();
			rowView = makeView(parent, vh);
        }
		else {
			vh = (EnhancedMediaViewHolder) rowView.getTag();
        }
		
		// checkForLocked sets the indicator for states 1 and 2 and puts the new row's play glyph
		// back for any other state, so a recycled row does not keep the previous row's icon.
		checkForLocked(row, vh);
		
		String val = UrlUtils.getDetailImageUrl(row);
		
		// Loaded as a bitmap, centre-cropped into the image view, with the Utils placeholder on
		// failure; DiskCacheStrategy.ALL keeps both the source and the transformed result on disk,
		// so scrolling back to a row can reuse the cached file.
		Glide.with(activity)
				.load(val)
				.asBitmap()
				.centerCrop()
				.error(Utils.getPlaceholderId())
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(vh.mediaImage);

		vh.title.setText(row.getValue(R.string.K_TITLE));
		// setPadding takes raw pixels, so this inset is not scaled for screen density.
		vh.title.setPadding(10, 0, 35, 0);
		// Both branches set visibility, because a recycled view may come from a row in the
		// opposite state; a row with no plays value hides both the icon and the count.
		if (row.getValue(R.string.K_PLAYS).isEmpty()) {
			vh.playImage.setVisibility(View.GONE);
			vh.playCountTxt.setVisibility(View.GONE);
		}
		else {
			vh.playImage.setVisibility(View.VISIBLE);
			vh.playCountTxt.setVisibility(View.VISIBLE);
			vh.playCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_PLAYS)));
			vh.playCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		}
		if (row.getValue(R.string.K_LIKES).isEmpty()) {
			vh.likeImage.setVisibility(View.GONE);
			vh.likeCountTxt.setVisibility(View.GONE);
		}
		else {
			vh.likeImage.setVisibility(View.VISIBLE);
			vh.likeCountTxt.setVisibility(View.VISIBLE);
			vh.likeCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_LIKES)));
			vh.likeCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		}
		
		// The comment count is bound without an empty check; its visibility is decided only by the
		// comment-feature flag in makeView.
		vh.commentCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_TOTAL_COMMENTS)));
		vh.commentCountTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		
		// The list shows the view that ViewBuilder.listViewRow returns for this row and position.
		return ViewBuilder.listViewRow(rowView, position, false);
	}

	/**
	 * Every branch sets both the glyph and the padding, so the 10px inset given to a state-2 play
	 * glyph is reset to 0 when the view is reused for a state-0 or state-1 row.
	 */
	private void checkForLocked(DataRow row, EnhancedMediaViewHolder vh) {
		int state = videosHelper.getLockState(row);

		// lock states 1 and 2 show an indicator: 1 is locked, 2 is playable
		if (state == 1
				|| state == 2) {
			if (state == 1) {
				vh.videoIndicator.setText(R.string.ic_locked);
				vh.videoIndicator.setPadding(0, 0, 0, 0);
			} else {
				vh.videoIndicator.setText(R.string.ic_play);
				vh.videoIndicator.setPadding(10, 0, 0, 0);
			}
		} else {
			vh.videoIndicator.setText(R.string.ic_play);
			vh.videoIndicator.setPadding(0, 0, 0, 0);
		}
	}

	private View makeView(ViewGroup parent, EnhancedMediaViewHolder vh) {
		// Inflating against the parent without attaching lets the list attach the row itself while
		// still applying the parent's layout params.
		View rowView = mInflater
				.inflate(R.layout.media_item_row_threaded, parent, false);

        vh.title = ((TextView) rowView.findViewById(R.id.title));
        vh.title.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
        
        vh.mediaImage = (ImageView) rowView.findViewById(R.id.media_image);
		
        vh.statsContainer = (RelativeLayout) rowView.findViewById(R.id.stats_container);
        vh.playImage = (TextView) rowView.findViewById(R.id.play_image);
        vh.playCountTxt = (TextView) rowView.findViewById(R.id.play_count_text);
        vh.likeImage = (TextView) rowView.findViewById(R.id.like_image);
        vh.likeCountTxt = (TextView) rowView.findViewById(R.id.like_count_text);
        vh.commentsImage = (TextView) rowView.findViewById(R.id.comments_image);
        vh.commentCountTxt = (TextView) rowView.findViewById(R.id.comments_count_text);
        // These three glyphs never change per row, so they are set once here rather than in
        // getView.
        vh.likeImage.setText(R.string.ic_like_selected);
		vh.commentsImage.setText(R.string.ic_content_comment);
		vh.playImage.setText(R.string.ic_play);
		
		vh.videoIndicator = (TextView) rowView.findViewById(R.id.video_indicator);
		// The indicator glyph uses the content background colour so it stands out against the
		// accent-coloured circle tinted below.
		vh.videoIndicator.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        vh.videoIndicator.setTypeface(FontIcon.iconTypeface);

		vh.playImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		vh.likeImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		vh.commentsImage.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		vh.playImage.setTypeface(FontIcon.iconTypeface);
		vh.likeImage.setTypeface(FontIcon.iconTypeface);
		vh.commentsImage.setTypeface(FontIcon.iconTypeface);

		
		// The cast throws if the video_circle background is not a GradientDrawable.
		GradientDrawable bg = (GradientDrawable)rowView.findViewById(R.id.video_circle).getBackground();
		bg.setColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

		// getView depends on this tag to recover the holder when the view is recycled.
		rowView.setTag(vh);			

		// Because getView never makes the comment views visible again, hiding them here lasts for
		// the whole life of the view.
		if (!confMan.isCommentFeatureEnabled()) {
			vh.commentsImage.setVisibility(View.GONE);
			vh.commentCountTxt.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
}
