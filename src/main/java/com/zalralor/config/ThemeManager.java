package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalralor.helpers.App;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import net.manageapps.app_95125.R;

/**
 * The app's theme from the config: the colours of its theme data (kept as colour ints, or given as
 * "#RRGGBB"/"#AARRGGBB"), its background images and font, and drawables built from them.
 */
public class ThemeManager {

	public static final String TAG = ThemeManager.class.getName();

	private static final int DEFAULT_BACKGROUND = Color.WHITE;
	private static final int DEFAULT_FOREGROUND = Color.DKGRAY;

	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int[] SELECTED = { android.R.attr.state_selected };
	private static final int[] DEFAULT = {};

	private static final ThemeManager INSTANCE = new ThemeManager();

	public static final DrawableFactory FACTORY = new DrawableFactory();
	public static final ButtonFactory BUTTON = new ButtonFactory();


	private ThemeManager() {
	}

	public static ThemeManager get() {
		return INSTANCE;
	}


	/** The theme colour under the key; a default when the config has none. */
	public int getColor( int keyRes ) {
		// Keys.get maps the resource to its plist key; a missing or unparsable value falls through
		// to the defaults below.
		Integer color = parseColor( getThemeValue( Keys.get( keyRes ) ) );
		if( color != null ) return color;
		// Background keys fall back to white and all others to dark grey, so an unset theme still
		// draws dark text on a light ground.
		return isBackground( keyRes ) ? DEFAULT_BACKGROUND : DEFAULT_FOREGROUND;
	}//method: get color

	/**
	 * The theme colour under a key given by name (as layouts give it): the plist key itself, or
	 * the name of the string resource that holds it.
	 */
	public int getColor( String key ) {
		Integer color = parseColor( getThemeValue( key ) );
		if( color != null ) return color;
		// A name that is not itself a theme key is tried as a string resource name; getIdentifier
		// gives 0 when there is none, and then the colour is dark grey.
		int resId = Utils.isEmpty( key ) ? 0 : App.get().getResources().getIdentifier( key, "string", App.get().getPackageName() );
		return resId != 0 ? getColor( resId ) : DEFAULT_FOREGROUND;
	}//method: get color

	/** The theme's main text colour. */
	public int getDefaultColor() {
		return getColor( R.string.K_CONTENT_TEXT_MAIN_COLOR );
	}

	/** The background image's URL, "" when none. */
	public String getBackgroundUrl( int keyRes ) {
		DataRow images = getData( ConfigConsts.BACKGROUND_IMAGES );
		return images == null ? "" : images.getValue( keyRes );
	}

	public Iterable<String> getBackgroundUrls() {
		List<String> urls = new ArrayList<String>();
		DataRow images = getData( ConfigConsts.BACKGROUND_IMAGES );
		if( images != null ) {
			for( String url : images.getArrayListValues() ) {
				if( !Utils.isEmpty( url ) ) urls.add( url.trim() );
			}
		}
		return urls;
	}//method: get background urls

	/** The theme's font family, or null. */
	public String getFont() {
		String font = getThemeValue( Keys.get( ConfigConsts.FONT ) );
		return Utils.isEmpty( font ) ? null : font;
	}

	/** Pressed and selected states take the first colour, all others the second. */
	public static ColorStateList buildColorStateList( int pressedColor, int defaultColor ) {
		// The first state set that matches wins, so the empty DEFAULT set, which matches every
		// state, must stay last.
		return new ColorStateList( new int[][]{ PRESSED, SELECTED, DEFAULT }, new int[]{ pressedColor, pressedColor, defaultColor } );
	}


	/**
	 * A colour kept as an int ("-16777216") or written as "#RRGGBB"/"#AARRGGBB"; null for
	 * anything else.
	 */
	static Integer parseColor( String value ) {
		if( Utils.isEmpty( value ) ) return null;
		try {
			// Long.parseLong then the int cast keeps the low 32 bits, so an unsigned value works
			// too: "4278190080" is 0xFF000000, -16777216, opaque black. NumberFormatException is
			// an IllegalArgumentException, so bad numbers also give null.
			return value.startsWith( "#" ) ? Color.parseColor( value ) : (int) Long.parseLong( value.trim() );
		} catch( IllegalArgumentException e ) {
			return null;
		}
	}//method: parse color


	private static boolean isBackground( int keyRes ) {
		return keyRes == ConfigConsts.ThemeColors.HEADER_BG || keyRes == ConfigConsts.ThemeColors.NAVIGATION_BG
				|| keyRes == ConfigConsts.ThemeColors.CONTENT_BG || keyRes == ConfigConsts.ThemeColors.COMMENT_BAR_BG
				|| keyRes == ConfigConsts.ThemeColors.TAB_ACTIVE_BG || keyRes == ConfigConsts.ThemeColors.TAB_INACTIVE_BG;
	}

	private String getThemeValue( String key ) {
		DataRow theme = getData( ConfigConsts.DataRows.THEME );
		// No theme row or no key gives "", which parseColor turns into null, so the caller uses
		// its default.
		return theme == null || key == null ? "" : theme.getValue( key );
	}

	private static DataRow getData( int keyRes ) {
		ConfigManager confMan = ConfigManager.get();
		// Before the config is loaded every lookup is null, and all colours and URLs take their
		// defaults.
		return confMan == null ? null : confMan.getData( keyRes );
	}


	/** Drawables and colour states in the theme's colours. */
	public static class DrawableFactory {

		public Drawable newActionBarBackground( boolean translucent ) {
			ColorDrawable drawable = new ColorDrawable( INSTANCE.getColor( R.string.K_NAVIGATION_BAR_BG_COLOR ) );
			// 200 of 255 leaves the bar about 78% opaque.
			if( translucent ) drawable.setAlpha( 200 );
			return drawable;
		}

		public Drawable newDividerHorizontal() {
			return new ColorDrawable( INSTANCE.getColor( R.string.K_DELIMITER_COLOR ) );
		}

		public Drawable newListColorStates() {
			return newStates( INSTANCE.getColor( R.string.K_LIST_ITEM_PRESSED_COLOR ), INSTANCE.getColor( R.string.K_CONTENT_BG_COLOR ) );
		}

		public Drawable newTabStates() {
			return newStates( INSTANCE.getColor( R.string.K_TAB_ACTIVE_BG_COLOR ), INSTANCE.getColor( R.string.K_TAB_INACTIVE_BG_COLOR ) );
		}

		public Drawable newTransparentDrawable() {
			return new ColorDrawable( Color.TRANSPARENT );
		}

		public Drawable newWhiteHighlightLine() {
			// White at alpha 0x80, half opaque.
			return new ColorDrawable( 0x80FFFFFF );
		}

		public ColorStateList newTabTextColorStates() {
			return buildColorStateList( INSTANCE.getColor( R.string.K_TAB_ACTIVE_TITLE_COLOR ), INSTANCE.getColor( R.string.K_TAB_INACTIVE_TITLE_COLOR ) );
		}

		/** The key's colour, and the accent colour while pressed or selected. */
		public ColorStateList newTextColorStates( int keyRes ) {
			return buildColorStateList( INSTANCE.getColor( R.string.K_ACCENT_TEXT_COLOR ), INSTANCE.getColor( keyRes ) );
		}

		/** A white picture frame with a delimiter-coloured edge; both layers are bitmaps. */
		public LayerDrawable newPictureFrame() {
			LayerDrawable frame = new LayerDrawable( new Drawable[]{
					newSolidBitmap( INSTANCE.getColor( R.string.K_DELIMITER_COLOR ) ), newSolidBitmap( Color.WHITE ) } );
			int edge = Utils.pix( 1 );
			// Layer 1 is the white one, drawn on top; insetting it on every side leaves the
			// delimiter-coloured layer showing as an edge of that width.
			frame.setLayerInset( 1, edge, edge, edge, edge );
			return frame;
		}

		/**
		 * Same order rule as buildColorStateList: DEFAULT must be added last or it would hide the
		 * pressed and selected states.
		 */
		static Drawable newStates( int pressedColor, int defaultColor ) {
			StateListDrawable states = new StateListDrawable();
			states.addState( PRESSED, new ColorDrawable( pressedColor ) );
			states.addState( SELECTED, new ColorDrawable( pressedColor ) );
			states.addState( DEFAULT, new ColorDrawable( defaultColor ) );
			return states;
		}

		private static BitmapDrawable newSolidBitmap( int color ) {
			// One pixel is enough: BitmapDrawable stretches it over the bounds it is given.
			Bitmap bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 );
			bitmap.eraseColor( color );
			return new BitmapDrawable( App.get().getResources(), bitmap );
		}
	}//class: DrawableFactory


	/** Button backgrounds in the theme's colours. */
	public static class ButtonFactory {

		public Drawable newCloseButtonStates() {
			return DrawableFactory.newStates( INSTANCE.getColor( R.string.K_LIST_ITEM_PRESSED_COLOR ), INSTANCE.getColor( R.string.K_NAVIGATION_BAR_BG_COLOR ) );
		}
	}//class: ButtonFactory

}//class: ThemeManager
