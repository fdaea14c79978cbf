/*
 * Loads fonts from the assets "fonts/" folder and keeps them by file name in a static Hashtable,
 * so a file that loads is read from assets once per process. The three-argument get derives a file
 * name from family and style, and getFontType maps a Typeface back to one of the four style
 * constants. A failed load returns null and is not cached, so a later call tries again.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;

public class FontCache {
	
	/**
	 * The int values are checked against the four Typeface style constants by lint only; with
	 * source retention there is no runtime check.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef( value = { Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC } )
	public @interface FontType { }
	
	private static final String FOLDER_PREFIX = "fonts/";
	
	public static final String FONT_ICON = "iconfont.ttf";
	
	public static final String HOME_FONT_ICON = "home_icons.ttf";
	
	private static Hashtable<String, Typeface> fontCache = new Hashtable<>();
	
	public static @Nullable Typeface get( Context context, String fileName ) {
		Typeface tf = fontCache.get( fileName );
		if( tf == null ) {
			try {
				tf = Typeface.createFromAsset( context.getAssets(), FOLDER_PREFIX + fileName );
			} catch( Exception e ) {
				return null;
			}
			fontCache.put( fileName, tf );
		}
		return tf;
	}
	
	/**
	 * For example, "Roboto" with BOLD looks up "fonts/roboto_bold.ttf". An int outside the switch
	 * adds no style suffix, giving "roboto_.ttf".
	 */
	public static @Nullable Typeface get( Context c, String fontFamily, @FontType int fontType ) {
		if( fontFamily == null ) {
		   return null;
		}
	
		StringBuilder fontFileName = new StringBuilder();
		fontFileName.append(fontFamily.toLowerCase()).append("_");
		switch(fontType) {
			case Typeface.NORMAL:
				fontFileName.append("normal");
				break;
			case Typeface.BOLD:
				fontFileName.append("bold");
				break;
			case Typeface.ITALIC:
				fontFileName.append("italic");
				break;
			case Typeface.BOLD_ITALIC:
				fontFileName.append("bold_italic");
				break;
		}
		fontFileName.append(".ttf");
	
		return get(c, fontFileName.toString());
	}
	
	/**
	 * A null Typeface, or a style outside the four cases, leaves the NORMAL default.
	 */
	public static int getFontType( Typeface tf ) {
      	@FontType int style = Typeface.NORMAL;
      	if( tf != null ) {
      		switch(tf.getStyle()) {
      			case Typeface.NORMAL:
      				style = Typeface.NORMAL;
      				break;

      			case Typeface.BOLD:
      				style = Typeface.BOLD;
      				break;

      			case android.graphics.Typeface.BOLD_ITALIC:
      				style = Typeface.BOLD_ITALIC;
      				break;

      			case android.graphics.Typeface.ITALIC:
      				style = Typeface.ITALIC;
      				break;
      		}
      	}
      	return style;
		
	}
}
