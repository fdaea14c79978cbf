/*
 * Shows either a remote URL or an inline HTML string in a WebView, with an optional title,
 * publication date and view-map button. The newInstance arguments drive everything: onCreateView
 * reads them into fields, sets up the WebView with JavaScript and geolocation, shows only the
 * optional views that have values, then either restores saved WebView state or loads afresh.
 * onSaveInstanceState writes the WebView state that onCreateView later tries to restore. The map
 * button starts WebActivity with the stored map URL and title.
 */
package com.zalralor.devpackage.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.helpers.App;
import com.zalralor.views.ChromeClient;
import com.zalralor.views.HeaderView;
import com.zalralor.views.WebClient;

public class WebBasedFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = WebBasedFragment.class.getSimpleName();
	
	/**
	 * Argument keys shared by both factories and read back in onCreateView.
	 */
	public static final String DATA = "data";
	public static final String IS_URL = "is_url";
	public static final String TITLE = "title";
	public static final String PUB_DATE = "pub_date";
	public static final String VIEW_MAP_URL = "view_map_url";

	private WebView webView;
	private String url;
	private String content;
	private String title;
	private String pubDate;
	private String viewMapUrl;
	
	/**
	 * Title, date and map URL are left out, so their views stay hidden.
	 */
	public static WebBasedFragment newInstance(String urlOrContent, boolean isUrl) {
		Bundle args = new Bundle();
		args.putString(DATA, urlOrContent);
		args.putBoolean(IS_URL, isUrl);
		WebBasedFragment webBasedFragment = new WebBasedFragment();
		webBasedFragment.setArguments(args);
		return webBasedFragment;
	}

	public static WebBasedFragment newInstance(String urlOrContent, boolean isUrl, String title,String pubDate, String viewMapUrl) {
		Bundle args = new Bundle();
		args.putString(DATA, urlOrContent);
		args.putBoolean(IS_URL, isUrl);
		args.putString(TITLE, title);
		args.putString(PUB_DATE, pubDate);
		args.putString(VIEW_MAP_URL, viewMapUrl);
		WebBasedFragment webBasedFragment = new WebBasedFragment();
		webBasedFragment.setArguments(args);
		return webBasedFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Bundle args = getArguments();
		boolean isUrl = args.getBoolean(IS_URL);
		title = args.getString(TITLE);
		pubDate = args.getString(PUB_DATE);
		// Only one of url and content is set for an instance, chosen by the IS_URL flag.
		if(isUrl){
			url =args.getString(DATA);
		} else {
			content = args.getString(DATA);
		}
		viewMapUrl = args.getString(VIEW_MAP_URL);

		View webContainer = inflater.inflate(R.layout.fragment_web, null);
		webView = (WebView) webContainer.findViewById(R.id.webContainer);
		webView.setWebViewClient(new WebClient(getActivity()));
		webView.setWebChromeClient(new ChromeClient(getActivity()));
		WebSettings settings = webView.getSettings();
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptEnabled(true);
		// Geolocation data is kept under a directory built from the app's package name.
		settings.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName() );
		
		// The header is shown whenever title is non-null, even if it is empty.
		if((title!=null)){
			HeaderView titleTV = (HeaderView)webContainer.findViewById(R.id.title_tv);
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
		
		if(pubDate!=null){
			TextView pubDateTV = (TextView)webContainer.findViewById(R.id.pub_date_tv);
			pubDateTV.setText(pubDate);
			pubDateTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			pubDateTV.setVisibility(View.VISIBLE);
			pubDateTV.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}

		webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		webContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		// The button is shown only for a non-empty map URL, and onClick handles its taps.
		if(!TextUtils.isEmpty(viewMapUrl)){
			Button viewMapButton = (Button)webContainer.findViewById(R.id.button_view_map);
			viewMapButton.setVisibility(View.VISIBLE);
			viewMapButton.setOnClickListener(this);
		}
	
		if(savedInstanceState!=null){
			// restoreState returns null when the bundle holds no WebView state, so the page is
			// loaded from the arguments instead.
			if(webView.restoreState(savedInstanceState)==null){
				loadUrlOrContent();
			}
		} else {
			loadUrlOrContent();
		}
		
		return webContainer;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView is null if the view was never created, so there is nothing to save.
		if(webView!=null){
			webView.saveState(outState);
		}
	}

	private void loadUrlOrContent(){
		// A URL is preferred over content, and if both are empty nothing is loaded.
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		} else if(!TextUtils.isEmpty(content)){
			// With a null base URL, the HTML is loaded as UTF-8 text/html.
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}

	// View MAP implementation
	@Override
	public void onClick(View v) {
		// The map button is the only view with this listener, so v is not checked.
		Intent intent = new Intent(App.get(), WebActivity.class);
		intent.putExtra("url", viewMapUrl);
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
