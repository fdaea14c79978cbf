/*
 * Music screen with an all-tracks tab and an albums tab. onCreate sets a default title and
 * requests the music data; onDataReady posts musicDataReady to the handler. On the first response,
 * that runnable keeps the header URL, a copy of the tracks and the album map. It then either loads
 * the header image or collapses the header views, and builds the pager. The initialized flag makes
 * later responses do nothing. Errors other than "Zero Records" post a toast runnable, and both
 * runnables are disabled in onDestroy.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MusicActivity extends BaseDetailActivity {

    public static final String TAG = MusicActivity.class.getName();

    private String headerUrl;

    /**
     * A LinkedHashMap keeps albums in insertion order; the albums fragment receives it together
     * with the track list.
     */
    private LinkedHashMap<String, DataRow> albumData;
    private String albumsTabCaption;
    private String allTracksTabCaption;


    /**
     * A copy of the model's track list, shared by both tab fragments.
     */
    private ArrayList<DataRow> items;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_action_panel_details_screen);
        showGradient();
        GATrackingHelper.trackScreen(GAScreen.MUSIC);
        title = Utils.isEmpty(title) ? getString(R.string.music) : title;
        init();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(true);
        setToolbarValue(title);
        getMusicList();
    }

    @Override
    protected void onDestroy() {
        musicDataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Existing page views are cleared before the new adapter is attached.
        viewPager.removeAllViews();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // adding fragments to pager
        albumsTabCaption = getString(R.string.albums).toUpperCase();
        allTracksTabCaption = getString(R.string.all_tracks).toUpperCase();
        TracksFragment allTracksFragment = TracksFragment.newInstance(items);
        adapter.addFragment(allTracksFragment, allTracksTabCaption);
        adapter.addFragment(AlbumsListFragment.newInstance(albumData, items), albumsTabCaption);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        View tab0 = ViewBuilder.setUpTabView(allTracksTabCaption, null, context);
        View tab1 = ViewBuilder.setUpTabView(albumsTabCaption , null, context);

        tab0.setSelected(true);

        // Exactly two pages are always added, so tab positions 0 and 1 both exist.
        tabLayout.getTabAt(0).setCustomView(tab0);
        tabLayout.getTabAt(1).setCustomView(tab1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String caption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(caption);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setPadding(0, 0, 0, 0);
    }

    private void trackTabByCaption(String caption) {
        if (albumsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALBUMS_TAB);
        } else if (allTracksTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MUSIC_ALL_TRACKS_TAB);
        }
    }

    private void getMusicList() {
        final String url = confMan.getMusicUrl(categoryId);
        serviceUrl = url;
        DataAccess.newInstance().getData(serviceUrl, AppSections.MUSIC, this);
    }

    @Override
    public void onDataReady(Object data) {
        musicDataReady.setData(data);
        handler.post(musicDataReady);
    }

    @Override
    public void onDataError(Exception e) {
        // A "Zero Records" error shows no toast and leaves the screen without tabs; a null message
        // differs from it, so the toast is posted.
        if (!"Zero Records".equals(e.getMessage())) {
            handler.post(error);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private DataReadyRunnable musicDataReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            MusicModel musicModelData = (MusicModel) data;

            // Data is captured only on the first response; the second check then does the one-time
            // view setup.
            if (!initialized) {
                headerUrl = musicModelData.getHeader();
                items = new ArrayList<>(musicModelData.getData());
                albumData = musicModelData.getAlbumData();
            }

            if (!initialized) {

                if(!TextUtils.isEmpty(headerUrl)) {
                    // The loaded drawable becomes the collapsing toolbar's background instead of
                    // being placed in a view.
                    Glide.with(MusicActivity.this).load(headerUrl).centerCrop().crossFade()
                            .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    collapsingToolBar.setBackground(resource);
                                }
                            });
                } else {
                    // With no header image, the title, thumbnail and backdrop views are hidden,
                    // and the app bar shrinks to the toolbar height plus the tab height.
                    titleTV.setVisibility(View.GONE);
                    descriptionTV.setVisibility(View.GONE);
                    thumbnailIV.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.linear_layout).setVisibility(View.GONE);
                    findViewById(R.id.fading_backdrop).setVisibility(View.GONE);
                    findViewById(R.id.gradient_layout).setVisibility(View.GONE);
                    appBarLayout.getLayoutParams().height = toolbar.getHeight() + tabLayout.getHeight();
                }

                setupViewPager(viewPager);

                initialized = true;
            }

        }
    };

    private StateCheckRunnable error = new StateCheckRunnable() {

        @Override
        public void execute() {
            // The toast is shown for every non-"Zero Records" error, including repeated ones.
            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
        }
    };



    @Override
    public String getController() {
        return "MusicDetailViewController";
    }
}
