package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_95125.R;

/**
 * The Class ShareSection.
 */
public class ShareSection extends RelativeLayout  {

	/** The Constant TAG. */
	public static final String TAG = ShareSection.class.getName();

	/**
	 * Resource ids for the texts; they are read only when init runs, so setters must be called
	 * first.
	 */
	private int title = R.string.share_app;
	private int description =  R.string.share_app_desc;
	private int buttonText =  R.string.share_app_button_text;

	/**
	 * Instantiates a new share section.
	 *
	 * @param context the context
	 */
	public ShareSection(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new share section.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ShareSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new share section.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public ShareSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDescription(int description) {
		this.description = description;
	}

	public void setButtonText(int buttonText) {
		this.buttonText = buttonText;
	}

	/**
	 * Builds the section from the layout and adds it as a child; each call adds another copy.
	 */
	public void init(View.OnClickListener shareRunnable) {

		// Inflates with the application context, not this view's context.
		Context context = App.get();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is passed, so root layout params from the XML are not applied.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.share_app_section, null, false);
		
		HeaderTextView shareApp = (HeaderTextView) rl.findViewById(R.id.share_app_header);
		shareApp.setText(context.getString(title));
	
		TextView shareAppTxt = (TextView) rl.findViewById(R.id.share_app_txt);
		ViewBuilder.bodyText(shareAppTxt, context.getString(description));
		shareAppTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		shareAppTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
	
		Button shareBtn = (Button) rl.findViewById(R.id.share_app_button);
		// Styling is set before the text and the share click listener.
		ViewBuilder.buttonStyle(shareBtn, true);
		shareBtn.setText(context.getString(buttonText));
		shareBtn.setOnClickListener(shareRunnable);
		addView(rl);
	}	
}
