/*
 * Backs a grid of square photo cells built from DataRows. The constructor reads the column counts
 * from config into static fields, which every instance shares. The cell width is derived from the
 * device width minus inter-column spacing. setItems probes the first item's list image with Glide
 * into an off-screen target sized to one cell. If that image fails to load or is smaller than a
 * cell, the adapter switches to full-size images with the thumbnail as a preview, then refreshes
 * and runs the ready callback. Locked photos show a lock icon.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {
	
	private class ViewHolder {
	    ImageView image;
	    FontIcon icon;
	
	    public ViewHolder(ImageView image, FontIcon icon) {
	        this.image = image;
	        this.icon = icon;
	    }
	}
	
    public static final String TAG = PhotosGridAdapter.class.getName();
	/**
	 * Static, so each constructor run overwrites it for all instances, and a later instance
	 * without grid config keeps the value the earlier one left.
	 */
	public static int numColumnsHorizontal = 5; //these values are overriden inside constructor 
	public static int NUM_COLUMNS_VERTICAL = 3; //these values are overriden inside constructor
	public static int HORIZONTAL_SPACING = Utils.pix(6);
	public static int VERTICAL_SPACING = Utils.pix(6);
	
	private Activity activity;
	private PhotosHelper helper;
    private List<DataRow> photos = new ArrayList<>();
	/**
	 * Read once when the adapter is created and never reassigned here, so cell size stays based on
	 * that width.
	 */
	private int displayWidth = Utils.getDeviceWidth();
    private Runnable photosReadyCallback;
    /**
     * Only ever set to false in this class and never reset, so once one probe chooses full size,
     * later setItems calls keep full size.
     */
    private boolean useThumbnail = true;
    /**
     * Off-screen target used only for the size probe: getSize reports a square one cell wide. Its
     * onResourceReady is left empty because the listener returns true on success and Glide then
     * skips the target.
     */
    private final BaseTarget lacmusTarget = new BaseTarget() {
        @Override 
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {}
        @Override
        public void getSize(SizeReadyCallback cb) {
            int imageWidth = getImageWidth();
            cb.onSizeReady(imageWidth, imageWidth);
        }
    };
    
    /**
     * Both outcomes refresh the grid and run the ready callback. For example, with a 346-pixel
     * cell a 300×300 thumbnail fails the check and switches the grid to full-size images.
     */
    private final RequestListener sizeCheckListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Go with high-res picture...
            useThumbnail = false;
            notifyDataSetChanged();
            runPhotosReadyCallback();
            // Returning false lets Glide go on to the target's onLoadFailed.
            return false;
        }
        
        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            int width  = resource.getIntrinsicWidth();
            int height = resource.getIntrinsicHeight();
            int imageWidth = getImageWidth();
            
            if (width < imageWidth || height < imageWidth) {
                useThumbnail = false;
            }
            
            notifyDataSetChanged();
            runPhotosReadyCallback();

            // return true so the target is not handed the resource
            return true;
        }
    };

    /**
     * Integer division floors: a 1920-pixel dimension with 300-pixel cells gives 6. A cell size of
     * 0 throws ArithmeticException.
     */
    private int pixelColumnCount(int winDimension, int gridCellSize) {
    	int colCount = winDimension / gridCellSize;
    	return (colCount);
    }
    
	public PhotosGridAdapter(Activity activity, PhotosHelper helper) {
		this.activity = activity;
		this.helper = helper;
		// Without grid-size config the static counts keep their current values.
		DataRow gridSizeConfig = ConfigManager.get().getData(R.string.K_PHOTO_GRID_SIZE);
		if (null != gridSizeConfig) {
			// The horizontal count is taken from device height, i.e. the width in landscape.
			int horizontalGridCount = pixelColumnCount(Utils.getDeviceHeight(), Utils.pix(gridSizeConfig.getInt(R.string.K_WIDTH)));
			int verticalGridCount = ConfigManager.get().getInt(R.string.K_PHOTO_GRID_COLUMNS);
			// A positive photo_grid_columns wins; otherwise the columns are computed from device
			// width and the configured cell width.
			if (verticalGridCount <= 0) { //“photo_grid_columns” overwrites grid-size
				verticalGridCount = pixelColumnCount(Utils.getDeviceWidth(), Utils.pix(gridSizeConfig.getInt(R.string.K_WIDTH)));
			}
			// A computed count of 0 or less keeps the previous value, so both counts stay positive
			// and getImageWidth never divides by zero.
			numColumnsHorizontal = (horizontalGridCount > 0) ? horizontalGridCount : numColumnsHorizontal;
			NUM_COLUMNS_VERTICAL = (verticalGridCount > 0) ? verticalGridCount : NUM_COLUMNS_VERTICAL;
		}
	}

    @Override
	public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.grid_photos, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.category_image);
            FontIcon icon = (FontIcon) view.findViewById(R.id.lock_icon);
            ViewHolder holder = new ViewHolder(image, icon);
            view.setTag(holder);
        }

        
        DataRow photo = photos.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        
        // The square size is set on every bind, including recycled views.
        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        
        int imageWidth = getImageWidth();
		layoutParams.width = imageWidth; 
		layoutParams.height = imageWidth;
        holder.image.setLayoutParams(layoutParams);
        
        String thumbnailUrl = photo.getValue(R.string.K_THUMBNAIL);
        String fullsizeUrl = photo.getValue(R.string.K_FULLSIZE);
        
        DrawableRequestBuilder<String> thumbnailReqBuilder;
        String imageUrl;
        // In thumbnail mode only the thumbnail loads. Otherwise the full-size image loads and the
        // thumbnail request is shown until it arrives; a null builder means no preview request.
        if (useThumbnail) {
            imageUrl = thumbnailUrl;
            thumbnailReqBuilder = null;
        } else {
            imageUrl = fullsizeUrl;
            // Pass the thumbnail version as the request builder to load it first
            thumbnailReqBuilder = Glide.with(activity)
                                        .load(thumbnailUrl)
                                        .centerCrop()
                                        .crossFade()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        
        // Cancels any pending request on a recycled view so an older position's image cannot land
        // in this cell.
        Glide.clear(holder.image);
        
        Glide.with(activity)
             .load(imageUrl)
             .centerCrop()
             .skipMemoryCache(true)
             .diskCacheStrategy(DiskCacheStrategy.SOURCE)
             .dontAnimate()
             .thumbnail(thumbnailReqBuilder)
             .into(holder.image);
      
        // Set both ways because recycled views may carry the previous photo's visibility.
        if (helper.isLocked(photo)) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {    
            holder.icon.setVisibility(View.GONE);
        }

		return view;
	}
	
	/**
	 * For example, a width of 1080 with 3 columns: spacing is (3−1)×20 = 40, and (1080−40)/3 = 346
	 * after integer division.
	 */
	private int getImageWidth() {
        // Account for spacing in between the columns
        int horizontalSpacingTotal = (NUM_COLUMNS_VERTICAL - 1) * 20;
        int winWidth = displayWidth - horizontalSpacingTotal;
        return winWidth / NUM_COLUMNS_VERTICAL;
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null; a negative position still throws.
		return (position < photos.size() ? photos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so IDs do not follow photos across setItems calls.
		return position;
	}
	
	/**
	 * Run once per setItems: directly when the list is null or empty, otherwise from the
	 * size-check listener after the probe finishes.
	 */
	public void setPhotosFinishedCallback(Runnable done) {
	    photosReadyCallback = done;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list have no effect;
	 * null is treated as empty.
	 */
	public void setItems(final List<DataRow> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
	    // For a non-empty list, notifyDataSetChanged is left to the size-check listener.
	    if (photos != null && photos.size() > 0) {
	        // Check if thumbnail size is sufficient for this screen size
            String thumbnail = UrlUtils.getListImageUrl(photos.get(0));
            checkThumbnailSize(thumbnail);
	    } else {
	        runPhotosReadyCallback();
	        notifyDataSetChanged();
	    }
	}
	
	/**
	 * Skipping the memory cache and using DiskCacheStrategy.NONE means every probe fetches the
	 * image again instead of reusing a cached copy.
	 */
	private void checkThumbnailSize(String thumbnailUrl) {
        Glide.with(activity)
             .load(thumbnailUrl)
             .fitCenter()
             .crossFade()
             .skipMemoryCache(true)
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .listener(sizeCheckListener)
             .into(lacmusTarget)
             ;
	}
	
	private void runPhotosReadyCallback() {
	    if (photosReadyCallback != null) {
	        photosReadyCallback.run();
	    }
	}
}
