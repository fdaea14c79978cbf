/*
 * Shows the categories of one app section. onCreate works out the title, the feature-image flag
 * and the section controller from the launching controller name, then loadCategories requests that
 * controller's categories URL with this activity as the callback. Results come back through
 * onDataReady or onDataError, which post runnables to the activity's handler. On the first result
 * the data runnable picks a grid or list strategy and hands it the shared categories list to fill.
 * onDestroy disables both runnables before the base teardown.
 */
package com.zalralor.devpackage.categories;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {

	public static final String TAG = CategoriesActivity.class.getName();
	
	private LinearLayout viewHolder;
	private CategoriesInterface categoriesInterface;
	private List<DataRow> categories = new ArrayList<DataRow>();
	private CategoriesModel dataModel;
	boolean isResuming;
	private boolean isRootCategoryFeatureImageShow;

    private RelativeLayout progress;
	private String controller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

        // The controller extra must be present: the second switch always runs on it, and a switch
        // on a null String throws NullPointerException.
        controller = extras.getString("controller");
        isRootCategoryFeatureImageShow = false;
		
		// A title already supplied is kept; otherwise it comes from the controller name, and a
		// name matching no case leaves it empty. Some sections share a string, e.g. shows and
		// sessions both get the events title.
		if (TextUtils.isEmpty(title))
		switch (controller) {
			case "PhotosCategoriesViewController" :
				title = getString(R.string.photos);
				break;
			case "NewsCategoriesViewController" :
				title = getString(R.string.news);
				break;
			case "MusicCategoriesViewController" :
				title = getString(R.string.music);
				break;
			case "ShowsCategoriesViewController" :
				title = getString(R.string.events);
				break;
			case "VideosCategoriesViewController" :
				title = getString(R.string.videos);
				break;
			case "FeedbackCategoriesViewController" :
				title = getString(R.string.mailing_list);
				break;
			case "StoreCategoriesViewController" :
				title = getString(R.string.store);
				break;
			case "FanWallCategoriesViewController" :
				title = getString(R.string.fan_wall);
				break;
			case "BioCategoriesViewController" :
				title = getString(R.string.text);
				break;
			case "DiscCategoriesViewController" :
				title = getString(R.string.discography);
				break;
			case "ProfileCategoriesViewController" :
				title = getString(R.string.links);
				break;
			case "AccountCategoriesViewController" :
				title = getString(R.string.accounts);
				break;
			case "AboutCategoriesViewController" :
				title = getString(R.string.copyright);
				break;
            case "AttendeesCategoriesViewController" :
                title = getString(R.string.attendees);
                break;
            case "ItemsCategoriesViewController" :
                title = getString(R.string.books);
                break;
            case "SessionsCategoriesViewController" :
                title = getString(R.string.events);
                break;
            case "SpeakersCategoriesViewController" :
                title = getString(R.string.people);
                break;
            case "DirectoryCategoriesViewController" :
                title = getString(R.string.directory);
                break;
            case "TopUsersCategoriesViewController" :
                title = getString(R.string.top_guys);
                break;
            case "FavoritesCategoriesViewController" :
                title = getString(R.string.favorites);
                break;
            case "LocationsCategoriesViewController" :
                title = getString(R.string.locations);
                break;
            case "MenusCategoriesViewController" :
                title = getString(R.string.menus);
                break;
            case "PhotocardsCategoriesViewController" :
                title = getString(R.string.photocards);
                break;
            case "MRPollListCategoriesViewController" :
                title = getString(R.string.polls);
                break;
            case "FeaturesCategoriesViewController" :
                title = getString(R.string.features);
				break;
		}

		// This switch reads the name the activity was launched with, because the mapping below
		// rewrites the controller afterwards.
		switch (controller) {
			case "LocationsViewController":
				isRootCategoryFeatureImageShow = true;
				break;
			case "LocationsCategoriesViewController":
				isRootCategoryFeatureImageShow = true;
				break;
		}
		
		// Tracking
		GATrackingHelper.trackCategoryScreen(controller);
		
		// Map the categories controller to the controller of its section
		if ("ShowsCategoriesViewController".equals(controller)) {
			controller = "TourBusViewController";
		} else if ("PhotocardsCategoriesViewController".equals(controller)) {
			controller = "MRPhotocardsViewController";
		} else {
			// Every other section drops "Categories" from the name, e.g.
			// "PhotosCategoriesViewController" becomes "PhotosViewController". loadCategories
			// looks up the categories URL with the result, and getController returns it to the
			// strategies.
			controller = controller.replace("Categories","");
		}
		
		// The root category is "0" when none was given. The strategy receives this id in init, and
		// the grid strategy passes it to the model to choose which categories to show.
		if (Utils.isEmpty(categoryId)) {
			categoryId = "0";
		}
		
		configToolBar(title);

		viewHolder = (LinearLayout) findViewById(R.id.view_holder);
		viewHolder.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		loadCategories();
	}
	
	public LinearLayout getViewHolder() {
		return viewHolder;
	}	
	
	/**
	 * Shows the progress overlay and starts the request. The answer arrives later through
	 * onDataReady or onDataError, and both hide the overlay again.
	 */
	private void loadCategories() {	
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		serviceUrl = confMan.getCategoriesUrl(controller);
		DataAccess.newInstance().getData(serviceUrl, AppSections.CATEGORIES, this);		
	}
	

	public List<DataRow> getCategories() {
		return categories;
	}
	

	/**
	 * @return the controller
	 */
	public String getController() {
		return controller;
	}

	@Override
    protected void onResume() {
        super.onResume();
        // isResuming stays true for 1000 ms after each resume and is cleared by a runnable posted
        // to the same handler.
        isResuming = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                isResuming = false;
            }
        }, 1000);
    }

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onDestroy() {
		// Both callbacks are disabled before teardown, because a request can still finish and post
		// them after the views are gone.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	/**
	 * Runs on the handler with the data stored by onDataReady. The strategy is created only on the
	 * first delivery: a display type of "grid" selects the grid strategy and anything else selects
	 * the list. Later deliveries reuse that strategy and only refresh its data, so a changed
	 * display type has no effect.
	 */
	DataReadyRunnable dataReady = new DataReadyRunnable() {
		
		@Override
		public void execute() {
			dataModel = (CategoriesModel) data;

			if (categoriesInterface == null) {
				if (Utils.isEqual(dataModel.getDisplayType(), "grid")) {
					categoriesInterface = new CategoriesGridStrategy(CategoriesActivity.this);
				} else {
					categoriesInterface = new CategoriesListStrategy(CategoriesActivity.this);
				}
				categoriesInterface.init(categoryId);
			}
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			// The activity's own categories list is passed in, so the strategy refills the same
			// list that getCategories exposes.
			categoriesInterface.dataReady(categories, dataModel, isRootCategoryFeatureImageShow);
		}
	};
	
	@Override
	public void onDataReady(Object data) {
		// The data is stored on the runnable and the work is posted to the handler rather than
		// done inside this callback.
		dataReady.setData(data);
		handler.post(dataReady);
	}

	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDataError(final Exception e) {
		// Only the progress overlay is hidden. The exception is neither shown nor kept, so the
		// screen stays without content.
		handler.post(error);
	}	
	
}
