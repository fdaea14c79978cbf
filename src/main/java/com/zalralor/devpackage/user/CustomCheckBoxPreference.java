/*
 * Checkbox preference row that, each time it is bound, paints its background, title and summary
 * with theme colors from ThemeManager and styles the checkbox through ViewBuilder before the base
 * binding fills in text and checked state.
 */
package com.zalralor.devpackage.user;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;

public class CustomCheckBoxPreference extends CheckBoxPreference {
	
    /**
     * Reassigned on every bind to the views of the row being bound, so they only ever point at the
     * latest row.
     */
    private TextView txtTitle;
    private TextView txtDetail;

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 

    @Override 
    protected void onBindView(View view) {
    	view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        txtTitle = (TextView)view.findViewById(android.R.id.title); 
        txtTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

        txtDetail = (TextView)view.findViewById(android.R.id.summary); 
        txtDetail.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        
        CheckBox chbxDetail = (CheckBox)view.findViewById(android.R.id.checkbox); 
        ViewBuilder.checkBox(chbxDetail);

        // The base call runs last, so it fills text and checked state into views that are already
        // styled.
        super.onBindView(view); 
    } 
}
