package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Strings {

	public static final String TAG = Strings.class.getName();

	/** Joins the parts; a null part is written as "null". */
	public static String build( String... parts ) {
		StringBuilder sb = new StringBuilder();
		for( String part : parts ) sb.append( part );
		return sb.toString();
	}//method: build

	/** Hex md5 of the value followed by the salt. */
	public static String md5( String value, String salt ) {
		try {
			MessageDigest digest = MessageDigest.getInstance( "MD5" );
			// The salt is appended with no separator, so md5("ab","c") equals md5("a","bc"). A
			// null value or salt is hashed as the text "null".
			byte[] hash = digest.digest( build( value, salt ).getBytes( "UTF-8" ) );
			// Signum 1 keeps the number positive, and %032x pads with zeros to 32 hex digits;
			// without the padding, leading zero bytes would be lost.
			return String.format( "%032x", new BigInteger( 1, hash ) );
		} catch( Exception e ) {
			L.e( TAG, "md5 failed", e );
			// Empty on failure, never null.
			return "";
		}
	}//method: md5

	public static String capitalize( String value ) {
		if( Utils.isEmpty( value ) ) return value;
		// Only the first character changes case, in the default locale: "mARY" gives "MARY".
		return value.substring( 0, 1 ).toUpperCase( Locale.getDefault() ) + value.substring( 1 );
	}

	/** The text of an html fragment, without its markup. */
	public static String convertToNonHtml( String html ) {
		if( html == null ) return "";
		return Html.fromHtml( html ).toString().trim();
	}

	/** A count for display: 1234 reads "1.2K", 2500000 reads "2.5M"; an empty count reads "0". */
	public static String formatCount( String count ) {
		if( Utils.isEmpty( count ) ) return "0";
		// Only whole numbers are shortened. "1.5" and " 12" are returned as given.
		if( !Utils.isNumeric( count ) ) return count;
		double value = Double.parseDouble( count.trim() );
		// The thresholds use the magnitude, so negatives shorten too: -1500 reads "-1.5K".
		if( Math.abs( value ) >= 1000000 ) return shorten( value / 1000000 ) + "M";
		if( Math.abs( value ) >= 1000 ) return shorten( value / 1000 ) + "K";
		return String.valueOf( (long) value );
	}//method: format count


	private static String shorten( double value ) {
		// Truncates rather than rounds: 1999 reads "1.9K". Locale.US keeps the dot, so the ".0"
		// check works in every locale, and 2000 reads "2K".
		String text = String.format( Locale.US, "%.1f", Math.floor( value * 10 ) / 10 );
		return text.endsWith( ".0" ) ? text.substring( 0, text.length() - 2 ) : text;
	}

	/** The format applied to the args, or "" when the value it depends on is empty. */
	public static String formatString( String value, String format, Object... args ) {
		if( Utils.isEmpty( value ) ) return "";
		// value only gates the result. It reaches the output only if it is also among args.
		return String.format( format, args );
	}

	/** "Title (5)". */
	public static String appendCount( String title, int count ) {
		// A null title reads "null (5)".
		return build( title, " (", String.valueOf( count ), ")" );
	}

	/** "lat,lon" (braces and spaces allowed) to {lat, lon}. */
	public static double[] parseCoords( String coords ) {
		// Strips braces, parentheses and whitespace, then splits on commas: "{40.7, -74.0}" gives
		// {40.7, -74.0}. Extra parts are ignored. Fewer than two parts throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] parts = coords.replaceAll( "[{}()\\s]", "" ).split( "," );
		return new double[]{ Double.parseDouble( parts[0] ), Double.parseDouble( parts[1] ) };
	}

	public static String removeSpaces( String value ) {
		return value == null ? null : value.replaceAll( "\\s", "" );
	}

	/** Every occurrence of token, taken literally, replaced by value. */
	public static String replaceValues( String source, String token, String value ) {
		if( source == null ) return null;
		// A null value removes every occurrence of token.
		return source.replace( token, value == null ? "" : value );
	}

	/** Line breaks and tabs become single spaces and the ends are trimmed. */
	public static String stripPresChars( String value ) {
		if( value == null ) return "";
		// A run of breaks and tabs collapses to one space: "a\r\n\tb" gives "a b".
		return value.replaceAll( "[\\r\\n\\t]+", " " ).trim();
	}

	/**
	 * The device's country names, sorted, after the prompt and the "not specified" entry.
	 */
	public static ArrayAdapter<CharSequence> buildCountriesAdapter( int layout, int paddingDips, ColorStateList color, int sizeSp, String prompt, String notSpecified ) {
		List<CharSequence> countries = new ArrayList<CharSequence>();
		for( String code : Locale.getISOCountries() ) {
			// Names come in the default locale's language. Codes without a display name are
			// dropped.
			String name = new Locale( "", code ).getDisplayCountry();
			if( !Utils.isEmpty( name ) ) countries.add( name );
		}
		final Collator collator = Collator.getInstance();
		// Collator orders by the default locale's rules, so accented names sort among their
		// letters rather than by raw char codes.
		java.util.Collections.sort( countries, (a, b) -> collator.compare( a.toString(), b.toString() ) );
		List<CharSequence> items = new ArrayList<CharSequence>();
		// Each of prompt and notSpecified that is given shifts every country's position by one.
		if( prompt != null ) items.add( prompt );
		if( notSpecified != null ) items.add( notSpecified );
		items.addAll( countries );
		return new PaddedArrayAdapter( layout, items, paddingDips, color, sizeSp );
	}//method: build countries adapter

	/**
	 * The array's entries, styled; positions match the array's indexes. The prompt, when given,
	 * is shown in place of an empty first entry.
	 */
	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter( int arrayRes, int layout, int paddingDips, ColorStateList color, int sizeSp, String prompt ) {
		List<CharSequence> items = new ArrayList<CharSequence>( Arrays.asList( App.get().getResources().getTextArray( arrayRes ) ) );
		// Replaces only a blank first entry, so positions still match the array's indexes.
		if( prompt != null && !items.isEmpty() && Utils.isEmpty( items.get( 0 ).toString() ) ) items.set( 0, prompt );
		return new PaddedArrayAdapter( layout, items, paddingDips, color, sizeSp );
	}//method: build padded array adapter


	private static class PaddedArrayAdapter extends ArrayAdapter<CharSequence> {
		private final int padding;
		private final ColorStateList color;
		private final int sizeSp;

		PaddedArrayAdapter( int layout, List<CharSequence> items, int paddingDips, ColorStateList color, int sizeSp ) {
			super( App.get(), layout, items );
			// Converted once, at construction, with the density at that time.
			this.padding = Utils.pix( paddingDips );
			this.color = color;
			this.sizeSp = sizeSp;
			setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			return style( super.getView( position, convertView, parent ) );
		}

		@Override
		public View getDropDownView( int position, View convertView, ViewGroup parent ) {
			return style( super.getDropDownView( position, convertView, parent ) );
		}

		private View style( View view ) {
			// Applied on every call, to both the closed spinner view and its dropdown rows. Views
			// that are not TextViews pass through unstyled.
			if( view instanceof TextView ) {
				TextView text = (TextView) view;
				text.setPadding( padding, padding, padding, padding );
				text.setTextSize( TypedValue.COMPLEX_UNIT_SP, sizeSp );
				if( color != null ) text.setTextColor( color );
			}
			return view;
		}
	}//class: PaddedArrayAdapter

}//class: Strings
