/*
 * Shows the info tab for one location row. newInstance stores the row in the fragment arguments,
 * and onAttach reads it back before onCreateView uses it. onCreateView fills four sections (HTML
 * description, address, phone, website) and hides each one whose value is empty. Tapping the
 * address, phone or website row opens a maps URL, a tel: URI or the website through
 * LaunchActionHelper. buildLocationsAddress formats the address text shown and searched for.
 */
package com.zalralor.devpackage.locations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ChromeClient;
import com.zalralor.views.WebClient;

import java.math.BigDecimal;

public class LocationsInfoFragment extends StatedFragment {
	
	public static final String DATA_ROW = "DATA_ROW";
	public static final String TAG = LocationsInfoFragment.class.getName();
	private DataRow row;
	
	/**
	 * The row is stored with putSerializable.
	 */
	public static LocationsInfoFragment newInstance(DataRow row) {
		
		Bundle args = new Bundle();
		
	    args.putSerializable(DATA_ROW, row);	
	 
	    LocationsInfoFragment webBasedFragment = new LocationsInfoFragment();
	    webBasedFragment.setArguments(args);

	    return webBasedFragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Inflated without a parent view.
		View rootView = inflater.inflate(R.layout.fragment_location_info, null);
		
		// set up background
		ViewBuilder.backgroundStyle(rootView.findViewById(R.id.window_container));
        
		// description
        String description = row.getValue(R.string.K_DESCRIPTION);
		
		if (!Utils.isEmpty(description)) {
		
	        WebView webView = (WebView) rootView.findViewById(R.id.web_view_description);	        
	        webView.setWebViewClient(new WebClient(getActivity()));
	        webView.setWebChromeClient(new ChromeClient(getActivity()));
	        
	        WebSettings settings = webView.getSettings();
	        // JavaScript and geolocation are enabled for the description page, with the
	        // geolocation database under the app's data directory.
	        settings.setGeolocationEnabled(true);
	        settings.setJavaScriptEnabled(true);	        
	        settings.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName());	        
	        webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

	        // Load the description HTML
	        webView.loadDataWithBaseURL(
	        		null,
					WebHelper.constructWebDetail(description),
		          	"text/html", "utf-8", null);
		}
		else {
			
			rootView.findViewById(R.id.web_view_description).setVisibility(View.GONE);
		}
		
		// location address
		final String locationBody = buildLocationsAddress(row);		
		
		if (!Utils.isEmpty(locationBody)) {
			
	        TextView locationLabel = (TextView)rootView.findViewById(R.id.location_value);
	    	ViewBuilder.contentText(locationLabel, locationBody);
	    	
	        TextView locationIcon = (TextView)rootView.findViewById(R.id.location_icon);
	    	ViewBuilder.contentIcon(locationIcon);
	    	
	    	LinearLayout locationLayout = (LinearLayout)rootView.findViewById(R.id.location_layout);
	    	ViewBuilder.contentRow(locationLayout).setOnClickListener(new View.OnClickListener() {

	    		@Override
	    		public void onClick(View v) {

    				String sLat = row.getValue(R.string.K_LAT);
    				String sLon = row.getValue(R.string.K_LON);

    				BigDecimal zero = new BigDecimal(0);

    				// BigDecimal(0).toString() is "0", so the link is refused only when both
    				// coordinates are exactly "0"; "0.0" would still build a maps link.
    				if (sLat.equals(zero.toString()) && sLon.equals(zero.toString()))
    					MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
    				else {
    					// Example: "1 Main St\nAustin, TX" becomes "1+Main+St+Austin+TX", which is
    					// then joined with "@lat,lon" into the maps query.
    					String locBody = locationBody.replace(" ","+").replace("\n", "+").replace(",","");
    	    			String uri = Strings.build("http://maps.google.com/maps?q=", locBody, "@", sLat, ",", sLon);
    	    			new LaunchActionHelper(getActivity(), uri, AppSections.LOCATIONS_DETAIL).run();
    				}
                }
	    	});
		}
		else
			rootView.findViewById(R.id.location_layout).setVisibility(View.GONE);			
			
		// phone
		final String phone = row.getValue(R.string.K_PHONE);
		
		if (!Utils.isEmpty(phone)) {
			
	    	TextView phoneLabel = (TextView)rootView.findViewById(R.id.phone_value);
	    	ViewBuilder.contentText(phoneLabel, phone);
	    	
	    	TextView phoneIcon = (TextView)rootView.findViewById(R.id.phone_icon);
	    	ViewBuilder.contentIcon(phoneIcon);

    		LinearLayout phoneLayout = (LinearLayout)rootView.findViewById(R.id.phone_layout);
    		ViewBuilder.contentRow(phoneLayout).setOnClickListener(new View.OnClickListener() {

    			@Override
                public void onClick(View v) {

    				String uri = "tel:" + phone;
    	    		new LaunchActionHelper(getActivity(), uri, AppSections.LOCATIONS_DETAIL).run();
                }
    		});
		}
		else
			rootView.findViewById(R.id.phone_layout).setVisibility(View.GONE);			
			
		// website
		final String website = row.getValue(R.string.K_MUSIC_URL);
		
		if (!Utils.isEmpty(website)) {
			
	    	TextView webLabel = (TextView) rootView.findViewById(R.id.web_value);
	    	ViewBuilder.contentText(webLabel, website);
	    	
	    	TextView webIcon = (TextView) rootView.findViewById(R.id.web_icon);
	    	ViewBuilder.contentIcon(webIcon);	    	
	    	
	    	LinearLayout webLayout = (LinearLayout) rootView.findViewById(R.id.web_layout);
	    	ViewBuilder.contentRow(webLayout).setOnClickListener(new View.OnClickListener() {

	    		@Override
	    		public void onClick(View v) {

	    			// The website text is passed unchanged as the URI to launch.
	    			new LaunchActionHelper(getActivity(), website, AppSections.LOCATIONS_DETAIL).run();
	            }
	    	});
		}
		else
			rootView.findViewById(R.id.web_layout).setVisibility(View.GONE);		
		
        return rootView;
    }
	
    @Override
    public void onAttach(Context context) {

    	super.onAttach(context);
    	
        Bundle bundle = getArguments();
        // onAttach runs before onCreateView, so row is set before the views use it.
        row = (DataRow) bundle.getSerializable(DATA_ROW);
    }	
	
	/**
	 * Builds up to three lines: the street address; city, state and postal code joined by ", ";
	 * and the country. Each value is trimmed, so getValue must return non-null strings. Example:
	 * "1 Main St", "Austin", "TX", "78701", "US" gives "1 Main St\nAustin, TX, 78701\nUS".
	 */
	public String buildLocationsAddress(DataRow row)
	{
		StringBuilder sb = new StringBuilder("");

		String address = row.getValue(R.string.K_ADDRESS).trim();

		if ( !Utils.isEmpty(address) )
		{
			sb.append(address);
			sb.append("\n");
		}

		StringBuilder secondLine = new StringBuilder("");

		String city = row.getValue(R.string.K_CITY).trim();
		if ( !Utils.isEmpty(city) )
		{
			secondLine.append(city);
			secondLine.append(",").append(" ");
		}

		String state = row.getValue(R.string.K_STATE).trim();
		if ( !Utils.isEmpty(state) )
		{
			secondLine.append(state);
			secondLine.append(",").append(" ");
		}

		String postalCode = row.getValue(R.string.K_POSTAL_CODE).trim();
		if ( !Utils.isEmpty(postalCode) )
		{
			secondLine.append(postalCode);
			secondLine.append(",").append(" ");
		}

		// Every non-empty part ends with ", ", so a non-empty second line is at least 3 long and
		// the trailing ", " is cut.
		int subTitleLength = secondLine.length();
		if (subTitleLength > 2)
			secondLine.replace(subTitleLength - 2, subTitleLength, "");

		sb.append(secondLine);

		String country = row.getValue(R.string.K_COUNTRY).trim();

		// The newline is added even when the lines above are empty; with only a country "US" the
		// result is "\nUS".
		if ( !Utils.isEmpty(country) )
		{
			sb.append("\n");
			sb.append(country);
		}
		return sb.toString();
	}	

	
}
