package com.zalralor.coverflow;

import android.widget.TextView;

import com.zalralor.framework.BaseActivity;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that show a section's rows as a coverflow, with the selected row's title.
 */
public abstract class AbstractSimpleCoverflowActivity extends BaseActivity {

	protected CoverFlow coverFlow;
	protected AbstractCoverFlowAdapter coverflowAdapter;
	protected TextView coverflowTitle;
	/**
	 * Starts empty so subclasses can read it before any rows arrive.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();

}//class: AbstractSimpleCoverflowActivity
