/*
 * Builds one toggle button per category in a panel, groups location rows under their category with
 * a pin bitmap, and shows or hides that category's map markers when its button is clicked. Each
 * button is tagged with the same Category object that is stored in categoriesList, so onClick and
 * getLocationId work on shared objects. Markers are created on the first selection and cached on
 * each Location; later toggles only change their visibility. setMap must be called before a
 * selection can add markers.
 */
package com.zalralor.devpackage.interactivemap.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.interactivemap.objects.Category;
import com.zalralor.devpackage.interactivemap.objects.Location;
import com.zalralor.devpackage.locations.LocationsMapActivity;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

public class CategoriesHelper implements View.OnClickListener {

    /**
     * Sentinel that getLocationId returns when no location's coordinates equal the marker's
     * position.
     */
    public static String NO_MARKER_FOUND_IN_THE_LIST = "NO_MARKER_FOUND_IN_THE_LIST";

    /**
     * Holds every Category built by init, in category order; getLocationId searches them in this
     * order.
     */
    private ArrayList<Category> categoriesList;
    private View categoriesButton, categoriesPanel;
    /**
     * Stays null until setMap is called; while it is null, clicks that would select a category are
     * ignored.
     */
    private GoogleMap map;

    public CategoriesHelper(View button, View panel,
                            List<DataRow> categories, List<DataRow> locationsList) {

        categoriesButton = button;
        categoriesPanel = panel;
        categoriesList = new ArrayList<Category>();         //Needs to be initialized before the init() method
        init(categories, locationsList);
    }

    /**
     * If the panel has no layout_categories view, no buttons or categories are created and
     * categoriesList stays empty. Calling it again adds more buttons and categories to the
     * existing ones rather than replacing them.
     */
    public void init(List<DataRow> categories, List<DataRow> locationsList) {

        setCategoryPanelHandlerButton();
        LinearLayout layout = (LinearLayout) categoriesPanel.findViewById(R.id.layout_categories);

        if (layout != null) {
            for (DataRow category : categories) {

                View view = addCategoryButton(layout, category);
                Category cat = getCategoryObject(category, locationsList);
                setPinExample(view, cat.getPin());

                categoriesList.add(cat);
                // The tag is how onClick gets back to this Category, so it must be set on the same
                // view that gets the listener.
                view.setTag(cat);
                view.setOnClickListener(this);
            }
        }
    }

    public void setMap (GoogleMap map) {
        this.map = map;
    }

    /**
     * Loads the image through Glide, sets the name and adds the button to layout in its unselected
     * state (dimmed image, pin hidden). Returns null and adds nothing when layout is null.
     */
    public View addCategoryButton(LinearLayout layout, DataRow category) {

        if (layout == null)
            return null;

        View button = LayoutInflater
                .from(App.get())
                .inflate(R.layout.button_interactive_map_category, layout, false);


        ImageView thumb = (ImageView) button.findViewById(R.id.image_button);

        Glide.with(App.get())
                .load(category.getValue(R.string.K_ROW_IMAGE))
                .crossFade()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumb);

        ((TextView) button.findViewById(R.id.text_category_name)).setText(category.getValue(R.string.K_NAME));

        setButtonSelected(button, false);
        layout.addView(button);
        return button;
    }

    /**
     * Collects, in list order, every location whose category id equals this category's id. The pin
     * comes from the first matching location's color only. With null locations or no match, the
     * result has an empty list and a null pin.
     */
    public Category getCategoryObject(DataRow category, List<DataRow> locations) {
        String categoryId = category.getValue(R.string.K_ID);

        ArrayList<Location> list = new ArrayList<Location>();
        Bitmap pin = null;
        if (locations != null) {
            for (DataRow location : locations) {
                if (location.getValue(R.string.K_CATEGORY_ID).equals(categoryId)) {
                    // Building a pin inflates and renders a view, so it is done once per category
                    // rather than once per location.
                    if (pin == null) pin = getPinForCategory(location.getValue(R.string.K_PIN_COLOR));
                    Location loc = new Location(
                            location.getValue(R.string.K_ID),
                            location.getValue(R.string.K_NAME),
                            location.getValue(R.string.K_LAT),
                            location.getValue(R.string.K_LON));

                    list.add(loc);
                }
            }
        }
        return new Category(categoryId, category.getValue(R.string.K_NAME), list, pin);
    }

    private Bitmap getPinForCategory(String pinColor) {
        View markerLayout = LayoutInflater.from(App.get()).inflate(R.layout.map_marker, null);
        FontIcon pinBg = (FontIcon) markerLayout.findViewById(R.id.marker_bg);
        pinBg.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
        pinBg.setTextColor(ApiUtils.getColor(R.color.im_pin_holder_bg));
        ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.avatar);
        markerImage.setBackgroundResource(R.drawable.marker_circle);
        // The cast assumes marker_circle is a shape drawable. The resource has to be set first so
        // that getBackground returns it.
        GradientDrawable drawable = (GradientDrawable) markerImage.getBackground();
        drawable.setColor(getPinColor(pinColor));

        return LocationsMapActivity.getBitmapFromView(markerLayout);
    }

    /**
     * Names in the first group go straight to Color.parseColor, the rest map to fixed hex strings,
     * and any unlisted name falls back to white. Matching is case-sensitive, so "Gold" yields
     * white while "gold" does not. colorHex must be non-null.
     */
    private int getPinColor(String colorHex) {

        return colorHex.equals("red") ||
                colorHex.equals("yellow") ||
                colorHex.equals("gray") ||
                colorHex.equals("black") ||
                colorHex.equals("purple")
                ? Color.parseColor(colorHex) :
                colorHex.equals("aquamarine") ? Color.parseColor("#7FFFD4") :
                        colorHex.equals("orange") ? Color.parseColor("#FFA500") :
                                colorHex.equals("oceanblue") ? Color.parseColor("#0077BE") :
                                        colorHex.equals("gold") ? Color.parseColor("#D4AF37") :
                                                colorHex.equals("violet") ? Color.parseColor("#BF5FFF") :
                                                        colorHex.equals("royalblue") ? Color.parseColor("#4169e1") :
                                                                colorHex.equals("lawngreen") ? Color.parseColor("#7cfc00") :
                                                                        colorHex.equals("hotpink") ? Color.parseColor("#ff69b4") :
                                                                                colorHex.equals("skyblue") ? Color.parseColor("#7ec0ee") :
                                                                                        colorHex.equals("olive") ? Color.parseColor("#556b2f") :
                                                                                                colorHex.equals("peach") ? Color.parseColor("#ffdab9") :
                                                                                                        colorHex.equals("blush") ? Color.parseColor("#de5d83") :
                                                                                                                colorHex.equals("brown") ? Color.parseColor("#f4a460") :
                                                                                                                        Color.parseColor("white");
    }

    /**
     * Shows the category pin on its button; a null pin leaves the image empty.
     */
    public void setPinExample(View button, Bitmap pin) {
        ImageView pinView = (ImageView) button.findViewById(R.id.image_pin);
        pinView.setImageBitmap(pin);
    }

    @Override
    public void onClick(View v) {

        Category category = (Category) v.getTag();
        if (category.isSelected()) {
            category.setSelected(false);
            setButtonSelected(v, false);
            for (Location loc : category.getLocations()) {
                if (loc.getMarker() != null)
                    loc.getMarker().setVisible(false);
            }
        }
        else {
            if (map != null) {
                category.setSelected(true);
                setButtonSelected(v, true);
                category.generateMarkerOptions();
                for (Location loc : category.getLocations()) {
                    if (loc.getMarker() == null) {
                        MarkerOptions options = loc.getMarkerOptions();
                        Marker marker = map.addMarker(options);
                        loc.setMarker(marker);

                    } else {
                        loc.getMarker().setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Unselected buttons have the image at 0.3 alpha and the pin set to GONE.
     */
    private void setButtonSelected(View v, boolean selected) {

        v.findViewById(R.id.image_button).setAlpha(selected ? 1.0f : 0.3f);
        v.findViewById(R.id.image_pin).setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon starts in the active color. A click on a GONE panel makes it VISIBLE with the
     * active color; from any other state, VISIBLE or INVISIBLE, the panel becomes GONE with the
     * inactive color.
     */
    public void setCategoryPanelHandlerButton() {

        final FontIcon icon = (FontIcon) categoriesButton.findViewById(R.id.font_icon_categories_panel);

        icon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
        icon.setTextColor(ApiUtils.getColor(R.color.im_button_active_state));

        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (categoriesPanel.getVisibility() == View.GONE) {
                    categoriesPanel.setVisibility(View.VISIBLE);
                    icon.setTextColor(ApiUtils.getColor(R.color.im_button_active_state));
                } else {
                    categoriesPanel.setVisibility(View.GONE);
                    icon.setTextColor(ApiUtils.getColor(R.color.im_button_inactive_state));

                }
            }
        });

    }

    /**
     * Finds the first location whose parsed latitude and longitude exactly equal the marker
     * position (double ==), scanning categories in list order, and returns its id; otherwise it
     * returns the sentinel. Every lat and lon must parse as a double.
     */
    public String getLocationId (Marker clickedMarker) {

        String result = NO_MARKER_FOUND_IN_THE_LIST;
        for (Category category : categoriesList) {

            for (Location loc : category.getLocations()) {

                if (Double.parseDouble(loc.getLat()) ==  clickedMarker.getPosition().latitude
                        && Double.parseDouble(loc.getLon()) ==  clickedMarker.getPosition().longitude) {

                    result = loc.getId();
                    return result;
                }
            }
        }
        return result;
    }

}
