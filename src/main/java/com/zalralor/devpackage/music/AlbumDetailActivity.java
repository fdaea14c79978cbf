/*
 * Shows one album's detail screen from values passed in the launching Intent. The title, record
 * label, release year and cover image fill the header. A tab pager holds a track list, an optional
 * info page and an optional comments page. onCreate must find the ViewPager before it calls
 * setValues. setValues builds the pager only on its first run and records this in the initialized
 * flag, so later runs only refresh the header and rebuild the buy button. Screen tracking follows
 * the selected tab by matching the tab's text against the captions saved when the pager was built.
 */
package com.zalralor.devpackage.music;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;

import java.util.ArrayList;

public class AlbumDetailActivity extends BaseSocialActivity {

    /**
     * Set in setupViewPager and compared in trackTabByCaption, so they stay null until the pager
     * has been built.
     */
    private String commentsTabCaption, infoTabCaption, tracksTabCaption;

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO);
        setContentView(R.layout.activity_detail);
        init();
        // Must be assigned before setValues, which hands it to setupViewPager on its first run.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        setValues();
    }

    public void setValues() {
        String albumTitle = getIntent().getStringExtra("title");
        titleTV.setText(albumTitle);
        setToolbarValue(albumTitle);
        String recordLabel = getIntent().getStringExtra("record_label");
        // An empty label hides the description view instead of leaving a blank line; unlike the
        // release year branch, the non-empty case does not reset visibility to VISIBLE.
        if (!Utils.isEmpty(recordLabel)) {
            descriptionTV.setText(recordLabel);
        } else {
            descriptionTV.setVisibility(View.GONE);
        }
        String releaseYear = getIntent().getStringExtra("release_year");
        if (!Utils.isEmpty(releaseYear)) {
            additionalInfoTV.setVisibility(View.VISIBLE);
            additionalInfoTV.setText(releaseYear);
        } else {
            additionalInfoTV.setVisibility(View.GONE);
        }
        String thumbnailPicture = getIntent().getStringExtra("image_url");
        // imageUrl is stored even when empty, so the share values below receive whatever the
        // Intent held.
        imageUrl = thumbnailPicture;
        if (Utils.isEmpty(thumbnailPicture)) {
            thumbnailIV.setVisibility(View.GONE);
        } else {
            thumbnailIV.setVisibility(View.VISIBLE);

            // The request listener from shareClickListener is notified of the result of this
            // bitmap load.
            Glide.with(this).load(thumbnailPicture).asBitmap().centerCrop()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(shareClickListener.getShareImageRequestListener())
                    .into(thumbnailIV);

            setBlurredHeaderImage(imageUrl);
        }
        shareClickListener.setShareValues(albumTitle, recordLabel, imageUrl, extras.getString(getString(R.string.K_7DIGITAL_URL)));

        // Set before setupViewPager so that getCommentType() already returns it when the comments
        // fragment's arguments are filled.
        commentType = "discography";

        // The pager and its tabs are built only once; on later calls only the buy button is
        // replaced, and the previous one is hidden before the new one is set up.
        if (!initialized) {
            setupViewPager(viewPager);
            buyButton = setupBuyButton(extras.getString(getString(R.string.K_7DIGITAL_URL)), R.string.buy_album, GAAction.BUY_ALBUM);
        } else {
            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
            }
            buyButton = setupBuyButton(extras.getString(getString(R.string.K_7DIGITAL_URL)), R.string.buy_album, GAAction.BUY_ALBUM);
        }
        initialized = true;
    }

    private void setupViewPager(ViewPager viewPager) {
        // A limit of 3 covers every page this pager can hold (at most three tabs), so no tab
        // fragment is dropped while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        tracksTabCaption = getString(R.string.tracks).toUpperCase();
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();

        // Raw cast of the "tracksData" extra; a missing extra passes null to
        // TracksFragment.newInstance.
        TracksFragment tracksFragment = TracksFragment.newInstance((ArrayList) getIntent().getExtras().get("tracksData"));
        adapter.addFragment(tracksFragment, tracksTabCaption);

        final String infoContent = getIntent().getStringExtra("description");
        // The info tab exists only for a non-empty description, which moves the comments tab from
        // position 2 to position 1.
        if (!Utils.isEmpty(infoContent)) {
            adapter.addFragment(WebBasedFragment.newInstance(WebHelper.constructWebDetail(infoContent), false), infoTabCaption);
        }

        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment commentsListFragment = new CommentsListFragment();
            // These keys are written into the extras bundle, which is then handed to the comments
            // fragment as its arguments.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            commentsListFragment.setArguments(extras);
            adapter.addFragment(commentsListFragment, commentsTabCaption);
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // A transparent indicator hides the stock underline; the selected state is carried by the
        // custom tab views attached below.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

        View tab0 = ViewBuilder.setUpTabView(tracksTabCaption, null, context);
        View tab1 = ViewBuilder.setUpTabView(infoTabCaption, null, context);
        View tab2 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);

        tab0.setSelected(true);

        // Custom views are attached by a running index because tab positions depend on which
        // optional pages were added. For example, no description with comments enabled puts the
        // comments view at index 1. After this block fragmentIndex equals the tab count.
        int fragmentIndex = 0;
        tabLayout.getTabAt(fragmentIndex).setCustomView(tab0);
        fragmentIndex++;
        if (!Utils.isEmpty(infoContent)) {
            tabLayout.getTabAt(fragmentIndex).setCustomView(tab1);
            fragmentIndex++;
        }
        if (confMan.isCommentFeatureEnabled()) {
            tabLayout.getTabAt(fragmentIndex).setCustomView(tab2);
            fragmentIndex++;
        }

        // Only the tracks tab exists, so the tab strip is hidden.
        if (fragmentIndex == 1) {
            hideTabLayout();
        }

        // Page 0 is shown first without an onPageSelected call, so the tracks tab is tracked here
        // directly.
        GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_TRACKS_TAB);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab's text is matched against the captions set above; text that matches none
                // of them records no screen.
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
        if (tracksTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_TRACKS_TAB);
        } else if (infoTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_INFO_TAB);
        } else if (commentsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.ALBUM_INFO_COMMENTS_TAB);
        }
    }

    /**
     * Passed as the "controller" argument of the comments fragment.
     */
    @Override
    public String getController() {
        return "DiscDetailViewController";
    }

}
