/*
 * Supplies one image view for each cover-flow position, showing the detail image of that
 * position's DataRow. getView reuses the recycled view when it is given one; otherwise it builds a
 * view sized fitInX by fitInY. It then hands the load to Glide, which scales the image to fit
 * inside that box and shows defaultImage when the URL is null or the load fails.
 */
package com.zalralor.coverflow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

public class SimpleCoverFlowAdapter extends AbstractCoverFlowAdapter {
	public static final String TAG = SimpleCoverFlowAdapter.class.getName();

	public SimpleCoverFlowAdapter( Activity act ) {
		super( act );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup arg2 ) {
		// The cast relies on every recycled view having been built by makeView.
		ImageView imageView = ( ImageView ) convertView;
		if( imageView == null )
			imageView = makeView();

		DataRow row = items.get( position );
		String fullSizeUrl = UrlUtils.getDetailImageUrl( row );

		// Cancels any load still pending on a recycled view, so an image for its old position
		// cannot arrive after the new one.
		Glide.clear( imageView );
		Glide.with( activity )
				.load( fullSizeUrl )
				.fallback( defaultImage )
				.error( defaultImage )
				.override( fitInX, fitInY )
				.fitCenter()
				.dontAnimate()
				.diskCacheStrategy( DiskCacheStrategy.ALL )
				.into( imageView );

		return imageView;
	}//method: getView


	private ImageView makeView() {
		ImageView view = new ImageView( activity );
		CoverFlow.LayoutParams params = new CoverFlow.LayoutParams( fitInX, fitInY );
		view.setLayoutParams( params );
		return view;
	}//method: make view

}//class: SimpleCoverFlowAdapter
