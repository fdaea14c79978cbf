/*
 * Feeds a grid of square photo previews from a list of DataRow cards. Each card's image child
 * holds a width, a height and a 1x URL. The cell size is fixed once, at construction, from the
 * device width. setItems swaps in a new list, then preloads the first few previews on a background
 * pool. Only after that loop does it post back to the main thread to refresh the grid and run the
 * caller's callback. getView then loads each preview, sized by getAdjustedImageSize, into a
 * recycled cell.
 */
package com.zalralor.devpackage.photos;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PhotocardHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsGridAdapter extends BaseAdapter {
	
	public static final int PHOTOS_GRID_COL = 2;
	public static final int PHOTOS_GRID_COL_HOR = 3;	
	
	public static final String TAG = PhotocardsGridAdapter.class.getName();
	/**
	 * Replaced by setItems and read by getView. getCount and getItem also treat a null list as
	 * empty.
	 */
	private volatile List<DataRow> photos = new ArrayList<>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Runs on the main thread after each setItems preload loop ends. It may be null.
	 */
	private Runnable cacheCallback;
	private final int cellSize;
	private final int displayWidth = Utils.getDeviceWidth();

	public PhotocardsGridAdapter(final Context context, Runnable cacheCallback) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cacheCallback = cacheCallback;
		this.cellSize = getCellSize();
	}

	@Override
	public int getCount() {
		return (photos != null) ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (photos != null && position < photos.size()) ? photos.get(position) : null;
	}

	public String getImageUrl(int position){
		return position < getCount() ? getImageUrl(photos, position) : null;
	}

	private String getImageUrl(List<DataRow> items, int position){
		return items.get(position)
				.getChild(R.string.K_IMAGE)
				.getChild(R.string.K_URLS)
				.getValue(R.string.K_ONE_X);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// With no photos, a bare TextView is returned instead of inflating the grid layout.
		if (photos.isEmpty()){
			view = new TextView(context); /* prevent inflate view errors */
		} else {
			
			// A TextView left over from the empty state carries no ViewHolder tag, so it is
			// replaced by a freshly inflated cell whose image is sized cellSize square.
			if (convertView == null || convertView instanceof TextView){
				convertView = inflater.inflate(R.layout.grid_photos, parent, false);
				ImageView image = (ImageView) convertView.findViewById(R.id.category_image);
				ViewGroup.LayoutParams params = image.getLayoutParams();
				params.width = cellSize;
				params.height = cellSize;
				image.setLayoutParams(params);
				holder = new ViewHolder(image);
				convertView.setTag(holder);
			}
	
			holder = (ViewHolder) convertView.getTag();
			
			Point size = getAdjustedImageSize(position);

			// Cancels any pending Glide load on this recycled view, so an image meant for an
			// earlier position can't land in it.
			Glide.clear(holder.image);
			PhotocardHelper.loadPhotocardPreview(getImageUrl(position), size.x, size.y, holder.image);

			view = convertView;
		}
		
		return view;
	}
	
	/**
	 * Splits the device width, minus 20 px of padding, across PHOTOS_GRID_COL columns with integer
	 * division. A 1080 px wide screen gives (1080 - 20) / 2 = 530.
	 */
	private int getCellSize(){
		int numCol = PHOTOS_GRID_COL;
		int padding = 20;
		int winWidth = displayWidth - padding;
		int imageWidth = (winWidth / numCol);
		return imageWidth;
	}
	
	private Point getAdjustedImageSize(int position){
		return getAdjustedImageSize(photos, position);
	}

	/**
	 * Fits the image's own aspect ratio to cellSize on its long side, and squares count as
	 * portrait. With cellSize 530, a 600x900 image gets height 530 and width round(530 * 0.667) =
	 * 353. A 900x600 image gets width 530 and height 353. Non-numeric width or height strings
	 * throw NumberFormatException.
	 */
	private Point getAdjustedImageSize(List<DataRow> items, int position){
		// Dynamically process the width/height
		DataRow image = items.get(position)
				.getChild(R.string.K_IMAGE);
		int desiredWidth = Integer.valueOf(image.getValue(R.string.K_WIDTH));
		int desiredHeight = Integer.valueOf(image.getValue(R.string.K_HEIGHT));
		float whRatio = (float) desiredWidth / desiredHeight;
		boolean requestedPortraitOrient = desiredHeight >= desiredWidth;
		int adjustedHeight, adjustedWidth;
		if (requestedPortraitOrient) {
			adjustedHeight = cellSize;
			adjustedWidth = Math.round(cellSize * whRatio); 
		} else {
			adjustedWidth = cellSize;
			adjustedHeight = Math.round(cellSize / whRatio); 
		}
		return new Point(adjustedWidth, adjustedHeight);
	}
	
	public void setItems(List<DataRow> photos) {
		this.photos = photos;
		
		// At most six previews are preloaded, and a list of two preloads two.
		final int preloadCount = Math.min(photos.size(), 6);
		
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable(){
			@Override
			public void run() {
				for (int position = 0; position < preloadCount; position++) {
					// The list this call was given, not the field a later call may replace.
					Point size = getAdjustedImageSize(photos, position);
					String imgUrl = getImageUrl(photos, position);
					PhotocardHelper.loadPhotocardPreview(imgUrl, size.x, size.y);
				}
				// notifyDataSetChanged is reached only through this post, so the grid refreshes
				// with the new list once the preload loop has run.
				handler.post(allImagesReady);				
			}
		});
	}

	private class ViewHolder {
		ImageView image;
		
		public ViewHolder(ImageView image) {
			this.image = image;
		}

	}
	
	private Runnable allImagesReady = new Runnable(){
		@Override
		public void run() {
			PhotocardsGridAdapter.this.notifyDataSetChanged();
			if (PhotocardsGridAdapter.this.cacheCallback != null)
				PhotocardsGridAdapter.this.cacheCallback.run();			
		}
	};
	
}
