/*
 * Base for the home screen display strategies. The constructor stores the activity and row list
 * and picks an image scale type from the configured gallery style. An item click opens the tapped
 * row's music URL through the launch helper. Subclasses inherit the handler, the data and the
 * scale type; pause and resume here only log the concrete class name.
 */
package com.zalralor.devpackage.home;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView.ScaleType;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

abstract class AbstractHomeStrategy implements IHomeStrategy, AdapterView.OnItemClickListener {
	
	static final String TAG = AbstractHomeStrategy.class.getName();

	FragmentActivity	home;
	List<DataRow>		data;
	Handler				handler = new Handler();      
	ScaleType			scaleType = ScaleType.CENTER_CROP;
	
	AbstractHomeStrategy(FragmentActivity activity, List<DataRow> data) {
		this.home = activity;
		this.data = data;
		
		String style = ConfigManager.get().getValue(R.string.K_HOME_GALLERY_STYLE, "default");
		
		// "bottom" gives FIT_END, "top" gives FIT_START and "center" gives FIT_CENTER; any other
		// value, including the "default" fallback, keeps CENTER_CROP.
		if(style.equals("bottom"))
			this.scaleType = ScaleType.FIT_END;
		else if(style.equals("top"))
			this.scaleType = ScaleType.FIT_START;
		else if(style.equals("center"))
			this.scaleType = ScaleType.FIT_CENTER;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes straight into data, so the adapter must list rows in the same order as
		// this list.
		launchURL(data.get(position).getValue(R.string.K_MUSIC_URL));
	}
	
	void launchURL(String url) {
		if(!Utils.isEmpty(url)) {
			new LaunchActionHelper(home, url, AppSections.HOME).run();
		}
	}

	@Override
	public void pause() {
		L.i(TAG, this.getClass().getSimpleName() + " pausing");
	}

	@Override
	public void resume() {
		L.i(TAG, this.getClass().getSimpleName() + " resuming");
	}

}
