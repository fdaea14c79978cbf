/*
 * Supplies cover-flow cells that show each athlete's headshot. Glide loads the image from the
 * row's HEADSHOT value into an image view that is reused when the cell is recycled.
 */
package com.zalralor.devpackage.sports;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;

public class RosterCoverFlowAdapter extends AbstractCoverFlowAdapter {

	public static final String TAG = RosterCoverFlowAdapter.class.getSimpleName();
	
	public RosterCoverFlowAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A recycled cell keeps its views; its profile image is bound to the given position.
		RelativeLayout rl = (RelativeLayout) convertView;
	
		if (rl == null) {
			rl = makeView();
		} 
		// Index 0 is the profile image because makeView adds it before the frame; changing that
		// order would load headshots into the frame.
		ImageView profileView = (ImageView) rl.getChildAt(0);
		// Clearing first cancels any load still pending for the cell's previous position, so an
		// old image cannot land in a recycled cell.
		Glide.clear(profileView);
		// fallback covers a null headshot value and error covers a failed load, and both show
		// defaultImage.
		Glide.with(activity)
				.load(items.get(position).getValue(AthleteModel.HEADSHOT))
				.fallback(defaultImage)
				.error(defaultImage)
				.override(fitInX, fitInY)
				.fitCenter()
				.dontAnimate()
				.into(profileView);
	
	   return rl;
	}

	 
	private RelativeLayout makeView(){
		RelativeLayout rl = new RelativeLayout(activity);
		
		ImageView profileView = new ImageView(activity);
		rl.addView(profileView);
		
		// Because it is added second, the frame is drawn over the profile image.
		ImageView frameView = new ImageView(activity);
		rl.addView(frameView);
	
		return rl;
	}

}
