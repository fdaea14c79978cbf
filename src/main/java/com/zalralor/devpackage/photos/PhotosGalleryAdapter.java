/*
 * Builds the page views of a photo gallery from the DataRow items that the AbstractGalleryAdapter
 * base holds, together with its `activity` and `currentView`. Each row's detail image is loaded
 * with Glide. Rows that the PhotosHelper reports as locked instead get a center-cropped image, a
 * near-opaque black layer and a centered lock icon, and their caption is overwritten with the
 * locked text. handleLockedItem opens ContentUnlockActivity for a result, passing the row's
 * identifiers and unlock method. Views are recycled through a holder kept in the view tag, so the
 * added overlay views are tracked there and removed each time a view is rebound.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class PhotosGalleryAdapter extends AbstractGalleryAdapter {
    
    /**
     * Kept in the row view's tag; overlayView and lockView are non-null only while the view shows
     * a locked row, and getView strips them before every rebind.
     */
    private class GalleryViewHolder {
        public RelativeLayout rootView;
        public ImageView image;
        public View overlayView;
        public View lockView;
    }

    public static final String TAG = PhotosGalleryAdapter.class.getName();
    
    private PhotosHelper helper;
    /**
     * Loaded on the first locked row and then shared by every lock ImageView this adapter creates.
     */
    private BitmapDrawable lockIcon;
    
    public PhotosGalleryAdapter(final Activity activity, final PhotosHelper helper) {
        super(activity);
        this.helper = helper;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // `position` must be within `items`, or get throws.
        DataRow dataRow = items.get(position);
        View rowView = convertView;
        GalleryViewHolder holder;
        if (rowView == null) {
            holder = new GalleryViewHolder();
            // attachToRoot is false, so `parent` only supplies layout params and the container
            // adds the view itself.
            rowView = LayoutInflater.from(App.get()).inflate(R.layout.gallery_image_item, parent, false);
            holder.rootView = (RelativeLayout) rowView;
            holder.image = (ImageView) rowView.findViewById(R.id.image);

            // A reused convertView gets its holder back from the tag and skips findViewById; a new
            // holder starts with both overlay fields null.
            rowView.setTag(holder);
        } else {
        	holder = (GalleryViewHolder) rowView.getTag();
        }

        // Overlay and lock icon from an earlier locked row are removed before the row is drawn again.
        if (holder.overlayView != null) {
            holder.rootView.removeView(holder.overlayView);
            holder.overlayView = null;
        }
        if (holder.lockView != null) {
            holder.rootView.removeView(holder.lockView);
            holder.lockView = null;
        }
        // A locked row takes the overlay path instead of the plain image load below.
        if (helper.isLocked(dataRow)) {
            makeLockedView(holder, dataRow);       
        } else {
            String imageUrl = UrlUtils.getDetailImageUrl(dataRow);
            // Glide cancels any earlier request bound to the same ImageView, so a recycled view
            // does not later show the previous row's image.
            Glide.with(activity)
                .load(imageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new GlideDrawableImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                    }
                    
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
        }
        
        return rowView;
    }

    /**
     * Adds the black layer before the lock icon, so the RelativeLayout draws the icon above the
     * layer, and both above the image. Each view is stored in the holder so the next getView can
     * remove it.
     */
    private void makeLockedView(GalleryViewHolder holder, DataRow dataRow) {
        Glide.with(activity)
            .load(UrlUtils.getDetailImageUrl(dataRow))
            .asBitmap()
            .centerCrop()
            .error(Utils.getPlaceholderId())
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.image);
        
        // Black layer
        ShapeDrawable overlay = new ShapeDrawable(new RectShape());
        overlay.getPaint().setColor(Color.BLACK);
        // An alpha of 245 out of 255 leaves the photo just faintly visible under the black.
        overlay.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);
        
        // Overlay Layout
        RelativeLayout overlayLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayLayoutParams.setMargins(0, 0, 0, 0);
        overlayLayout.setLayoutParams(overlayLayoutParams);
        overlayLayout.setBackground(overlay);
        holder.rootView.addView(overlayLayout);
        holder.overlayView = overlayLayout;
        
        // Overlay locked icon
        ImageView lockedImage = new ImageView(activity);
        // 125 by 250 are raw pixels, not density-scaled, so the icon's on-screen size varies with
        // screen density.
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(125, 250);
        l1.addRule(RelativeLayout.CENTER_IN_PARENT);
        lockedImage.setLayoutParams(l1);
        if (null == lockIcon) {
            lockIcon = (BitmapDrawable)App.get().getResources().getDrawable(R.drawable.lock);
        }
        lockedImage.setImageDrawable(lockIcon);
        holder.rootView.addView(lockedImage);
        holder.lockView = lockedImage;
        
        // Replace the caption with the "locked" text
        dataRow.updateValue(R.string.K_CAPTION, App.get().getString(R.string.item_locked));                        
    }

    /**
     * An empty unlock method falls back to "qr". The result returns to the activity's
     * onActivityResult with RequestCodes.UNLOCK.
     */
    void handleLockedItem(DataRow row) {
    	String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
    	if (Utils.isEmpty(lockType)) {
            lockType = "qr";	
    	}
        Context appCtx = App.get();
        Intent intent = new Intent(appCtx, ContentUnlockActivity.class);
        populateIntent(intent, row, lockType);
        intent.putExtra("dataRow", row);
        activity.startActivityForResult(intent, RequestCodes.UNLOCK);
    }

    private void populateIntent(Intent intent, DataRow row, String lockType) {
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("title", row.getValue(R.string.K_CAPTION));
        // Uses the list image URL, whereas the gallery shows the detail image URL.
        intent.putExtra("image", UrlUtils.getListImageUrl(row));
        intent.putExtra("groupId", row.getValue(R.string.K_UNLOCK_GROUP_ID));
        intent.putExtra("lockType", lockType);
        intent.putExtra("section", AppSections.PHOTOS);
    }

    @Override
    public View getCurrentView() {
        return (currentView);	
    }
}
