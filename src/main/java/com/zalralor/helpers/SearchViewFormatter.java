package com.zalralor.helpers;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Colours a SearchView's parts, found by their framework ids; each setter takes a colour.
 */
public class SearchViewFormatter {

	/**
	 * Despite the "Resource" setter names, these hold colour values, not resource ids. Null means
	 * unset, and format then leaves that part as it is.
	 */
	private Integer backgroundColor, iconOutsideColor, closeColor, textColor, hintColor, inputType;
	private boolean insideSearchIconVisible = true;

	public SearchViewFormatter setSearchBackGroundColorResource( int color ) {
		backgroundColor = color;
		return this;
	}

	public SearchViewFormatter setSearchIconOutsideColorResource( int color ) {
		iconOutsideColor = color;
		return this;
	}

	public SearchViewFormatter setSearchCloseColorResource( int color ) {
		closeColor = color;
		return this;
	}

	public SearchViewFormatter setSearchTextColorResource( int color ) {
		textColor = color;
		return this;
	}

	public SearchViewFormatter setSearchHintColorResource( int color ) {
		hintColor = color;
		return this;
	}

	public SearchViewFormatter setInputType( int inputType ) {
		this.inputType = inputType;
		return this;
	}

	public SearchViewFormatter setInsideSearchIconVisible( boolean visible ) {
		insideSearchIconVisible = visible;
		return this;
	}

	public void format( SearchView searchView ) {
		if( searchView == null ) return;
		if( backgroundColor != null ) searchView.setBackgroundColor( backgroundColor );
		// Parts are found by framework id name. When a platform build lacks the id, find returns
		// null and the part is skipped.
		TextView text = (TextView) find( searchView, "search_src_text" );
		if( text != null ) {
			if( textColor != null ) text.setTextColor( textColor );
			if( hintColor != null ) text.setHintTextColor( hintColor );
		}
		if( inputType != null ) searchView.setInputType( inputType );
		tint( find( searchView, "search_button" ), iconOutsideColor );
		tint( find( searchView, "search_close_btn" ), closeColor );
		View inside = find( searchView, "search_mag_icon" );
		// Only hides. Calling format with visible true never restores an icon that an earlier call
		// hid.
		if( inside != null && !insideSearchIconVisible ) {
			inside.setVisibility( View.GONE );
			( (ImageView) inside ).setImageDrawable( null );
		}
	}//method: format


	private static View find( SearchView searchView, String name ) {
		// getIdentifier returns 0 when the android package has no such id.
		int id = searchView.getContext().getResources().getIdentifier( name, "id", "android" );
		return id == 0 ? null : searchView.findViewById( id );
	}

	private static void tint( View view, Integer color ) {
		// SRC_ATOP keeps the icon's shape and alpha and paints it in the colour. Views that are
		// not ImageViews, and unset colours, are left alone.
		if( view instanceof ImageView && color != null ) ( (ImageView) view ).setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
	}

}//class: SearchViewFormatter
