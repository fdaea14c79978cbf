/*
 * Loads the home gallery rows and an optional action-modal row. On the handler, it then picks a
 * display strategy for the photos and sets up the activity background. If the modal row has not
 * been viewed, its picture is cached first and a dialog is scheduled 3 seconds later. start
 * re-arms that delay and stop cancels it.
 */
package com.zalralor.devpackage.home;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class HomeGalleryTask extends HomeTaskAbstract {

	static final String TAG = HomeGalleryTask.class.getName();
	
	private List<DataRow>	homePhotos = new ArrayList<DataRow>();
	private DataRow			actionModalRow;
	private Runnable		actionModalRunnable;
	
	private class OnGalleryDataReadyListener extends OnDataReadyAdapter {
		
		@Override
		public void onDataReady(Object data) {
			HomeModel dataModel = (HomeModel) data;
			ImageAccess images = ImageAccess.get();   	
			// The list is cleared and refilled in place because strategies built earlier hold this
			// same list object.
			homePhotos.clear();
			homePhotos.addAll(dataModel.getData());
			
			actionModalRow = dataModel.getModalDataRow();
			if(actionModalRow != null && !ContentManager.newInstance().hasBeenViewed(actionModalRow.getValue(R.string.K_ID))) {
				String url = actionModalRow.getValue(R.string.K_ONE_X);
				// An uncached picture is stored first, and the popup is scheduled from the put
				// callback.
				if(ImageAccess.exists(url)) {
					processActionModal();
				} else {
					images.put(url, true, new Runnable() {
						public void run() {
							processActionModal();
						}
					});
				}
			}
		   
		    handler.post(new Runnable() {
		    		public void run() {
		    			initHomeStrategy();
	    			}
		    });
		}
		
		@Override
		public void onDataError(Exception e) {
			L.d(TAG, "", e);
		}
	}
	
	HomeGalleryTask(BaseActivity activity) {
		super(activity);
	}
	
	@Override
	public void start() {      
		// Removing first keeps the popup from being queued twice when it is re-armed with a fresh
		// 3000 ms delay.
		if(actionModalRunnable != null) {
			handler.removeCallbacks(actionModalRunnable);
			handler.postDelayed(actionModalRunnable, 3000);
		}
	}
	
	@Override
	public void stop() {    	
		if(actionModalRunnable != null) {
			handler.removeCallbacks(actionModalRunnable);
		}
	}

	public void execute() {
		L.i(TAG, "Retrieving home gallery...");
		String galleryUrl = confMan.getHomePicturesUrl();
		DataAccess.newInstance().getData(galleryUrl, AppSections.HOME, new OnGalleryDataReadyListener());
	}

	private void initHomeStrategy() {
		IHomeStrategy homeStrategy = null;
		int size = homePhotos.size();
		
		if(size > 0) {
			String style = confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default");
			// A single photo always uses the infinite gallery. "default" matches in any case, the
			// slideshow key must match exactly, and other styles fall back, so style "Default"
			// with 4 photos and the slideshow style with 1 photo both give
			// InfiniteGalleryStrategy.
			if(style.equalsIgnoreCase("default") || size == 1) {
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			} else if(style.equals(Keys.get(R.string.K_SLIDESHOW))) {
				homeStrategy = new SlideShowStrategy(activity, homePhotos);
			} else {
				homeStrategy = new InfiniteGalleryStrategy(activity, homePhotos);
			}
			homeStrategy.init();
		}
		// The background is set up even when there are no photos and no strategy is created.
		activity.initBackground();
	}
	
	private void processActionModal() {
		actionModalRunnable = new Runnable() {
				public void run() {
					// Clearing the field first stops a later start from showing the popup again.
					actionModalRunnable = null;
					ActionModalDialog dialog =  new ActionModalDialog(activity, R.style.MoroActionModalDialogStyle);
					dialog.init(actionModalRow);
					dialog.show();
				}
		};
		handler.postDelayed(actionModalRunnable, 3000);
	}
}
