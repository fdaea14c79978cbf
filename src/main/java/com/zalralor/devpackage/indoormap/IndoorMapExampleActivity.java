package com.zalralor.devpackage.indoormap;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.torreza.pc_indoormapoverlaylib.IMap;
import com.torreza.pc_indoormapoverlaylib.IndoorMap;
import com.torreza.pc_indoormapoverlaylib.Manager;
import com.torreza.pc_indoormapoverlaylib.MapFragment;
import com.torreza.pc_indoormapoverlaylib.MapImplGoogle;
import com.torreza.pc_indoormapoverlaylib.MapImplIndoor;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;

import java.util.List;

/**
 * Example host of the indoor map library: shows the venue of IndoorDataProvider on the library's
 * own MapFragment, or over a Google map with the extra EXTRA_OVERLAY, and steps through its
 * floors with the "Next floor" button.
 */
public class IndoorMapExampleActivity extends FragmentActivity {
    /**
     * True draws the venue over a Google map in a support SupportMapFragment; false uses the
     * library's MapFragment in the framework fragment manager.
     */
    public static final String EXTRA_OVERLAY = "overlay";

    private IndoorDataProvider provider;
    private IMap map;
    private Manager manager;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indoormap_example);
        provider = ((App) getApplication()).indoorDataProvider;
        findViewById(R.id.indoormap_next_floor).setOnClickListener(v -> nextFloor());
        final float density = getResources().getDisplayMetrics().density;
        if (getIntent().getBooleanExtra(EXTRA_OVERLAY, false)) {
            // After re-creation the fragment is already restored; adding a new one would stack a
            // second map in the same container.
            final SupportMapFragment restored = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.indoormap_map);
            final SupportMapFragment fragment = restored != null ? restored : new SupportMapFragment();
            if (restored == null)
                getSupportFragmentManager().beginTransaction().add(R.id.indoormap_map, fragment).commit();
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    load(new MapImplGoogle(googleMap, fragment.getView(), density));
                }
            });
        } else if (getFragmentManager().findFragmentById(R.id.indoormap_map) == null)
            getFragmentManager().beginTransaction().add(R.id.indoormap_map, new MapFragment()).commit();
    }

    /**
     * The MapFragment's view, and so its IndoorMap, exists from here on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // In overlay mode the framework manager holds no fragment here, so this is null and only
        // the Google path loads.
        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.indoormap_map);
        // onStart runs on every restart; the map == null check keeps load from running twice.
        if (map == null && fragment != null) {
            IndoorMap indoorMap = fragment.getMap();
            float density = getResources().getDisplayMetrics().density;
            // Sizes are pixels from 16 dp and 12 dp, e.g. 32 and 24 at density 2.
            indoorMap.setCalloutFontSize(16 * density, 12 * density);
            load(new MapImplIndoor(indoorMap));
        }
    }

    private void load(IMap imap) {
        // map is set at once, but getManager stays null until the callback sets loaded.
        map = imap;
        manager = provider.load(imap, new Manager.InitializationCallback() {
            @Override
            public void onIndoorMapManagerInitialized() {
                // Set first, so nextFloor and getManager act only on an initialized manager.
                loaded = true;
                // Tracking the user's location may switch to the user's floor.
                manager.setOnChangedUserTrackingModeListener(mode -> showLevelName());
                // The venue must have at least one level; the first ordinal in the list is shown
                // first.
                showOrdinal(manager.getLevelOrdinals().get(0));
                fitVenue();
            }
        });
    }

    /**
     * Shows the whole venue, once the map has its size.
     */
    private void fitVenue() {
        View view = findViewById(R.id.indoormap_map);
        // A width of 0 means the view isn't laid out yet. The listener removes itself and calls
        // fitVenue again, so the fit runs once.
        if (view.getWidth() > 0)
            map.setVisibleMapRect(manager.getMapBounds(), false);
        else
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    fitVenue();
                }
            });
    }

    private void showOrdinal(int ordinal) {
        manager.showOrdinal(ordinal);
        showLevelName();
    }

    private void showLevelName() {
        ((TextView) findViewById(R.id.indoormap_level_name)).setText(provider.levelName(manager.getOrdinal()));
    }

    private void nextFloor() {
        if (!loaded)
            return;
        List<Integer> ordinals = manager.getLevelOrdinals();
        // Wraps around, e.g. ordinals [-1, 0, 1, 2] showing 2: index 3, (3 + 1) % 4 = 0, so -1. An
        // ordinal not in the list gives indexOf -1, which moves to the first level.
        showOrdinal(ordinals.get((ordinals.indexOf(manager.getOrdinal()) + 1) % ordinals.size()));
    }

    public IMap getMap() {
        return map;
    }

    public Manager getManager() {
        // Null until the provider's initialization callback has run.
        return loaded ? manager : null;
    }
}
