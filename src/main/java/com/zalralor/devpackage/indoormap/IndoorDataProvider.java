package com.zalralor.devpackage.indoormap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torreza.pc_indoormapoverlaylib.AssetsFolder;
import com.torreza.pc_indoormapoverlaylib.FeatureOptions;
import com.torreza.pc_indoormapoverlaylib.IMap;
import com.torreza.pc_indoormapoverlaylib.IconOptions;
import com.torreza.pc_indoormapoverlaylib.IndoorPolygonOptions;
import com.torreza.pc_indoormapoverlaylib.IndoorPolylineOptions;
import com.torreza.pc_indoormapoverlaylib.Manager;
import com.torreza.pc_indoormapoverlaylib.Mathe;
import com.torreza.pc_indoormapoverlaylib.TextOptions;
import com.zalralor.devpackage.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the indoor map library: the venue's data folder in the assets, and the
 * Manager.Delegate that styles its layers and words its texts. A long press marks the place
 * pressed; a tap elsewhere drops that mark.
 */
public class IndoorDataProvider implements Manager.Delegate {
    /**
     * Asset path given to AssetsFolder; the venue files must live under it.
     */
    public static final String VENUE_FOLDER = "indoormap/venue";
    /**
     * onLongPress creates the mark under this name and onShortClick drops it, so both must use the
     * same name.
     */
    public static final String SELECTION_MARK = "selection";
    /**
     * ARGB colours with full alpha.
     */
    public static final int SELECTION_COLOR = 0xffff6d00;
    public static final int PIN_COLOR = 0xffd50000;
    private static final int USER_COLOR = 0xff2962ff;

    /**
     * Title and subtitle property for each layer that has labels.
     */
    private static final Map<String, String[]> TITLE_FIELDS = new HashMap<>();

    static {
        TITLE_FIELDS.put("Units", new String[]{"NAME", "CATEGORY"});
        TITLE_FIELDS.put("Amenities", new String[]{"NAME"});
    }

    private final Context context;
    /**
     * Sizes below are dp times density. For example, the 18 dp pin at density 2 is 36 px.
     */
    private final float density;
    private Manager manager;

    public IndoorDataProvider(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Starts loading the venue onto the map; the Manager answers to this provider.
     */
    public Manager load(IMap map, Manager.InitializationCallback callback) {
        manager = new Manager(map);
        // The delegate is set before initializeAsync, so calls made while loading reach this
        // provider.
        manager.m_delegate = this;
        manager.initializeAsync(new AssetsFolder(context.getAssets(), VENUE_FOLDER), TITLE_FIELDS, 0, callback);
        return manager;
    }

    /**
     * The NAME of the level's outline in the Levels layer.
     */
    public String levelName(int ordinal) {
        // Needs load to have run first, since it uses manager. It starts with the default level
        // text; the one-element array lets the callback put a Levels feature's NAME in its place.
        final String[] name = {context.getString(R.string.indoormap_level, ordinal)};
        manager.enumerateFeatures(ordinal, new Manager.EnumerateFeaturesCallback() {
            @Override
            public boolean onEnumeratingFeature(int featureIndex, String layerName, Map<String, String> props) {
                if (!layerName.equals("Levels") || props.get("NAME") == null)
                    return false;
                name[0] = props.get("NAME");
                return true;
            }
        });
        return name[0];
    }

    @Override
    public IndoorPolygonOptions getPolygonOptions(String mapLayerName, Map<String, String> props) {
        switch (mapLayerName) {
            case "Venue":
                return new IndoorPolygonOptions().fillColor(0xfff5f5f5).strokeColor(0xff424242).strokeWidth(2 * density);
            case "Units":
                // Food units get a different fill from all other units.
                return new IndoorPolygonOptions().fillColor("Food".equals(props.get("CATEGORY")) ? 0xffffe0b2 : 0xffbbdefb)
                        .strokeColor(0xff757575).strokeWidth(density);
            default:
                // Other layers get no polygon style from here.
                return null;
        }
    }

    @Override
    public IndoorPolylineOptions getPolylineOptions(String mapLayerName, Map<String, String> props) {
        // Every line layer is styled alike.
        return new IndoorPolylineOptions().color(0xffbdbdbd).width(3 * density);
    }

    /**
     * A round pin of the colour; colour 0 is the user's location.
     */
    @Override
    public Manager.PinInfo getPinInfo(int pinColor) {
        // The pin is an 18 dp square: 54 px at density 3. Colour 0 is replaced by the user's
        // colour.
        int size = Math.round(18 * density);
        Bitmap bitmap = Dot(size, pinColor == 0 ? USER_COLOR : pinColor);
        return new Manager.PinInfo(bitmap, 0, 0, size * 0.5f, 0);
    }

    @Override
    public IconOptions getIconOptions(String layerName, Map<String, String> props) {
        // Only amenities get an icon, a 14 dp dot.
        if (!layerName.equals("Amenities"))
            return null;
        return new IconOptions(Dot(Math.round(14 * density), 0xff00897b), 2, -1, 100);
    }

    @Override
    public TextOptions getTextOptions(String layerName, Map<String, String> props) {
        // Same text size and colour on every layer; only Units differ in one option.
        return new TextOptions(12 * density, 0xff212121, layerName.equals("Units") ? 1 : 0, -1, 100, 0, 0, 0, null);
    }

    /**
     * Units can be picked and lie above the zones, the level and the venue outline.
     */
    @Override
    public FeatureOptions getFeatureOptions(String layerName, Map<String, String> props) {
        // A higher second value lies above a lower one: amenities, units, zones, corridors, then
        // the rest. Only units and amenities are pickable.
        switch (layerName) {
            case "Units":
                return new FeatureOptions(true, 3);
            case "Amenities":
                return new FeatureOptions(true, 4);
            case "Zones":
                return new FeatureOptions(false, 2);
            case "Corridors":
                return new FeatureOptions(false, 1);
            default:
                return new FeatureOptions(false, 0);
        }
    }

    @Override
    public boolean isPointInsideVenue(Manager.Location location, boolean isTo, boolean inside) {
        // The library's own inside result is passed through unchanged.
        return inside;
    }

    @Override
    public String getInstruction(Manager.Location location) {
        // getTitleForLocation fills the array; only titles[0] is used.
        String[] titles = new String[2];
        manager.getTitleForLocation(location, titles);
        return context.getString(R.string.indoormap_arrive, titles[0]);
    }

    /**
     * props are the features at the waypoint where the route changes level, e.g. the elevator.
     */
    @Override
    public String getInstruction(List<Manager.FeatureParams> props, int ordinal) {
        // The level name is looked up first, so both wordings name it. The first feature with a
        // NAME gives the "take to" wording.
        String level = levelName(ordinal);
        if (props != null)
            for (Manager.FeatureParams p : props)
                if (p.m_props.get("NAME") != null)
                    return context.getString(R.string.indoormap_take_to, p.m_props.get("NAME"), level);
        return context.getString(R.string.indoormap_go_to, level);
    }

    @Override
    public void onLevelLoaded(int ordinal) {
    }

    @Override
    public void onLongPress(Manager.Location location) {
        // Each long press uses the same mark name, which the next short click removes.
        manager.createMark(location, SELECTION_COLOR, 3 * density, PIN_COLOR, true, SELECTION_MARK, 10);
    }

    @Override
    public void onShortClick(Mathe.MapPoint coordinate) {
        manager.dropMark(SELECTION_MARK);
    }

    private static Bitmap Dot(int size, int color) {
        // A new ARGB_8888 bitmap starts transparent, so only the circle shows.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The circle is centred with a radius of half the size, so it touches all four edges.
        new Canvas(bitmap).drawCircle(size * 0.5f, size * 0.5f, size * 0.5f, paint);
        return bitmap;
    }
}
