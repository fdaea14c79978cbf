/*
 * Detail screen for one coach, who arrives as the "coach" intent extra. onCreate binds views, sets
 * up the app bar and hands the coach to the presenter, which calls back into setCoach. setCoach
 * builds a single-page bio pager, hides the tab strip and action panel, sets the toolbar and
 * header titles and loads the photo. tabLayout, actionPanel, toolbar, thumbnailIV, titleTV and
 * imageUrl are fields inherited from BaseDetailMvpActivity.
 */
package com.zalralor.devpackage.roster.coach.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Coach;

/**
 * Coach Detail Activity
 *
 * @see BaseDetailMvpActivity
 */
public class CoachDetailActivity extends BaseDetailMvpActivity<CoachDetailView, CoachDetailPresenter> implements
        CoachDetailView {


    @BindView(R.id.viewpager)
    ViewPager viewPager;


    /**
     * The extra key "coach" must match the one read in onCreate, and Coach must fit one of
     * Intent's putExtra overloads.
     */
    public static void launch(Activity context, Coach coach) {
        Intent intent = new Intent(context, CoachDetailActivity.class);
        intent.putExtra("coach", coach);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster_player_detail);
        ButterKnife.bind(this);
        initAppBar(false);
        setUiControlsStyle();
        // getExtras() returns null when the activity is started without extras, so this line
        // requires launch (or an equivalent intent) and an already-created presenter.
        presenter.setCoach((Coach)getIntent().getExtras().get("coach"));
    }

    /**
     * Setup ViewPager
     *
     * @param viewPager ViewPager
     * @param coach     Coach
     */
    private void setupViewPager(ViewPager viewPager, Coach coach) {
        viewPager.removeAllViews();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The only tab is captioned with R.string.wall, uppercased.
        String bioTabCaption = getString(R.string.wall).toUpperCase();
        // The coach's bio becomes the content of the single page, shown under the coach bio header
        // string.
        WebBasedFragment bioFragment = WebBasedFragment.newInstance(coach.getBio(), false,
                getString(R.string.roster_coach_bio_header), null, null);
        adapter.addFragment(bioFragment, bioTabCaption);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 0);
        // With just one page the tab strip is hidden. The action panel is made INVISIBLE rather
        // than GONE, so it still takes up its layout space.
        hideTabLayout();
        actionPanel.setVisibility(View.INVISIBLE);
    }

    private void setUiControlsStyle() {
    }

    @Override
    protected void injectDependencies() {
        component.inject(this);
    }

    @NonNull
    @Override
    public CoachDetailPresenter createPresenter() {
        component = ((App) getApplicationContext()).getComponent();
        return component.coachDetailPresenter();
    }

    @Override
    public void setCoach(Coach coach) {
        setupViewPager(viewPager, coach);
        // The photo URL is kept in the inherited imageUrl field as well as being loaded below.
        imageUrl = coach.getImage();
        toolbar.setTitle(coach.getFirstName() + " " + coach.getLastName());

        // Loads the photo as a center-cropped bitmap and shows the shared placeholder on failure.
        // DiskCacheStrategy.ALL caches both the source and the transformed image on disk.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumbnailIV);

        titleTV.setText(coach.getFirstName() + " " + coach.getLastName());
    }

    @Override
    public String getController() {
        return "RosterPlayersViewController";
    }
}
