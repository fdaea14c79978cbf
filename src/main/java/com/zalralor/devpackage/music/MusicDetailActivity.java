/*
 * Shows the detail screen for one music track, plays it, and builds tabs for comments, lyrics and
 * notes. onCreate sets up the layout and app bar, then getDetail requests the track with this
 * activity as callback. onDataReady takes the model's first row and posts detailDataReady on the
 * handler, which fills the header views, share values and buy button and starts or resumes
 * streaming. The tab pager is built only on the first run, guarded by the initialized flag.
 * onDestroy switches detailDataReady off before the activity is torn down.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseTextFragment;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

public class MusicDetailActivity extends BaseSocialActivity {

	/**
	 * Set by detailDataReady and then read by setupViewPager for lyrics and notes, so the pager is
	 * built only after this is assigned.
	 */
	private DataRow selectedTrack;
	/**
	 * These three captions are filled in setupViewPager and compared in trackTabByCaption, so tab
	 * tracking only works once the pager has been set up.
	 */
	private String commentsTabCaption;
	private String lyricsTabCaption;
	private String notesTabCaption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Tracking
		GATrackingHelper.trackScreen(GAScreen.TRACK_INFO);

		init();

		//gets the viewpager widget
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// set up AppBar
		initAppBar(false);

		//triggers the getDetail method
		getDetail();
	}

	@Override
	protected void onDestroy() {
		detailDataReady.setEnabled(false);
		super.onDestroy();
	}
	
	@Override
	protected void getDetail() {
		//retrieves Detail data
		serviceUrl = confMan.getMusicDetailUrl(itemId);
		// The result comes back through onDataReady on this activity.
		DataAccess.newInstance().getData(serviceUrl, AppSections.MUSIC_DETAIL, this);
	}
	
	@Override
	public void onDataReady(Object data) {
		// The MUSIC_DETAIL section is expected to deliver a MusicModel; only its first row is
		// used.
		MusicModel detailModel = (MusicModel) data;
		DataRow selectedTrack = detailModel.getFirst();
		// The runnable is posted only for a non-null row, so execute never dereferences a null
		// track.
		detailDataReady.setData(selectedTrack);
		if (selectedTrack != null)
			handler.post(detailDataReady);
	}

	private DataReadyRunnable detailDataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			selectedTrack = (DataRow) data;
			// Assigned before setupViewPager runs further down, which puts getCommentType into the
			// comments fragment's arguments.
			commentType = "music";
			String songName = selectedTrack.getValue(R.string.K_TITLE);
			titleTV.setText(songName);
			setToolbarValue(songName);

			//description
			String artist = selectedTrack.getValue(R.string.K_ARTIST);
			// An empty artist hides the line instead of leaving a blank gap; album and image below
			// follow the same pattern.
			if (Utils.isEmpty(artist)) {
				descriptionTV.setVisibility(View.GONE);
			} else {
				descriptionTV.setVisibility(View.VISIBLE);
				ViewBuilder.setBoldText(descriptionTV, artist);
			}

			String album = selectedTrack.getValue(R.string.K_ALBUM);
			if (Utils.isEmpty(album)) {
				additionalInfoTV.setVisibility(View.GONE);
			} else {
				additionalInfoTV.setVisibility(View.VISIBLE);
				additionalInfoTV.setText(album);
			}

			imageUrl = UrlUtils.getDetailImageUrl(selectedTrack);
			if (Utils.isEmpty(imageUrl)) {
				thumbnailIV.setVisibility(View.GONE);
			} else {
				thumbnailIV.setVisibility(View.VISIBLE);
				// The share listener is attached to this image request, and the same URL also
				// feeds the blurred header.
				Glide.with(MusicDetailActivity.this).load(imageUrl).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).
						listener(shareClickListener.getShareImageRequestListener()).into(thumbnailIV);
				setBlurredHeaderImage(imageUrl);
			}

			//save the share values for when share bar button item is pressed
			shareClickListener.setShareValues(songName, album, imageUrl, selectedTrack.getValue(R.string.K_7DIGITAL_URL));

			// With a GUID, a stream already loaded for this track is resumed only if paused, and
			// otherwise a new stream starts only when the track has a music URL. A track with no
			// GUID leaves the player untouched. A play event is tracked only when playback
			// actually starts or resumes.
			String track_guid = selectedTrack.getValue(R.string.K_GUID);
			//Continues streaming if it's the same stream, otherwise starts a new one
			if (!Utils.isEmpty(track_guid)) {
				if (MediaPlayerHelper.getInstance().isStreamAlreadyPlaying(track_guid)) {
					if (!MediaPlayerHelper.getInstance().isPlaying()) {
						MediaPlayerHelper.getInstance().togglePlay();
						GATrackingHelper.trackPlayTrack();
					}
				} else if (!Utils.isEmpty(selectedTrack.getValue(R.string.K_MUSIC_URL))) {
					MediaPlayerHelper.getInstance().startStreaming(selectedTrack);
					GATrackingHelper.trackPlayTrack();
				}
			}

			// On later runs the pager is kept and only the buy button is rebuilt, and the old
			// button is hidden first.
			if (!initialized) {
				setupViewPager(viewPager);
				buyButton = setupBuyButton(selectedTrack.getValue(R.string.K_7DIGITAL_URL), R.string.buy_track, GAAction.BUY_TRACK);
			} else {
				if (buyButton != null)
					buyButton.setVisibility(View.GONE);
				buyButton = setupBuyButton(selectedTrack.getValue(R.string.K_7DIGITAL_URL), R.string.buy_track, GAAction.BUY_TRACK);
			}
			initialized = true;
		}
	};

	private void setupViewPager(ViewPager viewPager) {
		// Captions are uppercased here and later matched against the tab text in
		// trackTabByCaption.
		commentsTabCaption = getString(R.string.comments).toUpperCase();
		lyricsTabCaption = getString(R.string.lyrics).toUpperCase();
		notesTabCaption = getString(R.string.notes).toUpperCase();

		// Since there are at most three pages, a limit of 3 keeps every page alive while swiping.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		// Pages are added in the fixed order comments, lyrics, notes, each only when available.
		// The custom tab views below depend on that same order.
		if (confMan.isCommentFeatureEnabled()) {
			CommentsListFragment fragment = new CommentsListFragment();

			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());

			fragment.setArguments(extras);
			adapter.addFragment(fragment, commentsTabCaption);
		}

		String lyrics = selectedTrack.getValue(R.string.K_LYRICS);
		if (!Utils.isEmpty(lyrics))
			adapter.addFragment(BaseTextFragment.newInstance(lyrics), lyricsTabCaption);

		String notes = selectedTrack.getValue(R.string.K_DESCRIPTION);
		if (!Utils.isEmpty(notes))
			adapter.addFragment(BaseTextFragment.newInstance(notes), notesTabCaption);

		viewPager.setAdapter(adapter);

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		// All three custom views are built, but only those whose page exists get attached.
		View tab0 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		View tab1 = ViewBuilder.setUpTabView(lyricsTabCaption, null, context);
		View tab2 = ViewBuilder.setUpTabView(notesTabCaption, null, context);

		tab0.setSelected(true); // default to show first tab

		// based on availability
		int fragmentIndex = 0;

		if (confMan.isCommentFeatureEnabled()) {
			tabLayout.getTabAt(fragmentIndex).setCustomView(tab0);
			fragmentIndex++;
		}
		if (!Utils.isEmpty(lyrics)) {
			tabLayout.getTabAt(fragmentIndex).setCustomView(tab1);
			fragmentIndex++;
		}
		if (!Utils.isEmpty(notes)) {
			tabLayout.getTabAt(fragmentIndex).setCustomView(tab2);
			fragmentIndex++;
		}

		// The page listener below only reports later selections, so the opening tab is tracked
		// here.
		if (fragmentIndex > 0) {
			String caption = tabLayout.getTabAt(0).getText().toString();
			trackTabByCaption(caption);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// do nothing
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

		// a single page needs no tabs, hide TabLayout
		if (fragmentIndex <= 1) {
			// This also covers the case of no pages at all.
			hideTabLayout();
		}

		tabLayout.setPadding(0, 0, 0, 0);
	}

	/**
	 * Maps a tab's text to its analytics screen. Text matching none of the captions tracks
	 * nothing.
	 */
	private void trackTabByCaption(String caption) {
		if (notesTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_NOTES_TAB);
		} else if (commentsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_COMMENTS_TAB);
		} else if (lyricsTabCaption.equals(caption)) {
			GATrackingHelper.trackScreen(GAScreen.TRACK_INFO_LYRICS_TAB);
		}
	}

	@Override
	protected String getShareType() {
		return "track";
	}
	
	@Override
	public String getController() {
		// This controller name is passed to the comments fragment in its arguments.
		return "MusicDetailViewController";
	}
}
