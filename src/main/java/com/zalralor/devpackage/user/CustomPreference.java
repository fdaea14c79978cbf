/*
 * Plain preference row that recolors its background, title and summary from ThemeManager on every
 * bind, using the main text color for the summary.
 */
package com.zalralor.devpackage.user;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

public class CustomPreference extends Preference {
	
    /**
     * Reassigned on every bind to the views of the row being bound.
     */
    private TextView txtTitle;
    private TextView txtDetail;

	public CustomPreference(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 

    @Override 
    protected void onBindView(View view) {
    	view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        txtTitle = (TextView)view.findViewById(android.R.id.title); 
        txtTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

        txtDetail = (TextView)view.findViewById(android.R.id.summary); 
        txtDetail.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        // Called after styling so the base binding puts its text into the recolored views.
        super.onBindView(view); 
    } 
}
