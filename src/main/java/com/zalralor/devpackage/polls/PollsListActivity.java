/*
 * Shows polls as a list with sticky "active" and "previous" section headers, above a fading
 * carousel of poll header images. onCreate sets up the flipper and the RecyclerView, then asks
 * DataAccess for the polls. The callbacks post the dataReady or error runnable to handler, and
 * dataReady fills items and headers and starts the carousel. The carousel rotates three CView
 * instances: each in-animation advances the active row index and image view, then preloads the
 * following row's image into the next view. Tapping a row or an image opens PollDetailActivity for
 * a result, and result code 131 reloads the list.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PollsListActivity extends BaseActivity {

	public static final String TAG = PollsListActivity.class.getName();
	
	/**
	 * Rows that carry header image URLs, which feed the carousel. The carousel code only reads it
	 * when it is non-empty.
	 */
	private final List<DataRow> headers = new ArrayList<>();
	private CView imageView1, imageView2, imageView3;
	/**
	 * Index into headers of the row whose image is currently shown. It wraps to 0 after the last
	 * row.
	 */
	private int activeDataRowIdx;
	private ViewFlipper flipper;
	private CView activeImageView;
	/**
	 * Set only after the first image has been laid out. Until then CView animations do not advance
	 * the carousel.
	 */
	private boolean isFirstImageLoaded;
	/**
	 * Set once dataReady has applied a result. CView's first-animation skip applies only while it
	 * is still false.
	 */
	private boolean initialized;
	/**
	 * True for one second after each onResume, so animations replayed on return do not advance the
	 * carousel state.
	 */
	private boolean isResuming;
	private RelativeLayout progress;
    private PollsHeadersAdapter listAdapter;
	

    /**
     * Poll rows keyed by the localized section title, with active polls inserted before previous
     * polls.
     */
    protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polls_list);
		
		GATrackingHelper.trackScreen(GAScreen.POLLS);
		
		configToolBar(TextUtils.isEmpty(title) ? getString(R.string.polls) : title);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        flipper = (ViewFlipper) findViewById(R.id.flipper);

		Animation inAnim = Anims.newFadeIn();
		inAnim.setDetachWallpaper(true);
		flipper.setInAnimation(inAnim);

		Animation outAnim = Anims.newFadeOut();
		outAnim.setDetachWallpaper(true);
		flipper.setOutAnimation(outAnim);
		// The flipper does not start on its own. It begins flipping every 5000 ms only after the
		// first image has loaded and sized it.
		flipper.setAnimateFirstView(false);
		flipper.setAutoStart(false);
		flipper.setFlipInterval(5000);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		setupRecyclerView();
		
		getPolls();
    }

	
	public void setupRecyclerView(){
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.backgroundStyle(recyclerView);
		listAdapter = new PollsHeadersAdapter();
		recyclerView.setAdapter(listAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);

		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(listAdapter);
		recyclerView.addItemDecoration(headersDecor);

		// setItems calls notifyDataSetChanged, which triggers onChanged. The sticky header cache
		// is then cleared so that section headers are recomputed for the new rows.
		listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				headersDecor.invalidateHeaders();
			}
		});
	}
    
    @SuppressWarnings("boxing")
	private void getPolls() {
    	progress.setVisibility(View.VISIBLE);
    	// Stores the category-specific polls URL in serviceUrl before the request. The result
    	// comes back to this activity's onDataReady or onDataError.
    	serviceUrl = confMan.getPollsUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.POLLS, this); 	
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored, and requestCode is not checked.
		if (resultCode == 131) {
			getPolls();
		}
	}
	
	
	@Override
	public void onDataError(Exception e) {
		// Both callbacks defer their UI work to handler. Both runnables are disabled in onDestroy.
		handler.post(error);
	}

	
	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}
	

	private final DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// Headers are cleared and refilled, so a reload does not add the same rows again.
			PollsModel model = (PollsModel)data;
			items.clear();
			// Groups the rows by their K_PAST value, and the model turns the groups into the two
			// titled sections.
			items.putAll(model.buildGroupedData(R.string.K_PAST));
			headers.clear();
			headers.addAll(model.getHeaders());
			// The carousel is built only when at least one row has a header image, since setFirst
			// reads headers.get(0).
			if (!headers.isEmpty()) {
				initFlipper.run();
			}
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};


	private final StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};


	private final Runnable initFlipper = new Runnable() {
		public void run() {
			L.d(TAG, "init flipper");
			flipper.removeAllViews();
			createImageViews();
		};
	};


	private void viewDetail(DataRow row) {
		Intent intent = new Intent(context, PollDetailActivity.class);
		intent.putExtra("guid", row.getValue(R.string.K_ID));
		intent.putExtra("type", row.getValue(R.string.K_TYPE));
		intent.putExtra("title", row.getValue(R.string.K_TITLE));
		startActivityForResult(intent, RequestCodes.POLL);
	}
	

	private class PollsHeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

		protected LinkedHashMap<String, List<DataRow>> items;


		public void setItems(LinkedHashMap<String, List<DataRow>> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poll, parent, false);
			return new VHItem(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			VHItem viewHolder = (VHItem) holder;
			DataRow row;
			// Adapter positions run through the active polls first, then the previous polls. For
			// example, with 3 active and 5 previous polls, position 4 maps to previous index 1.
			// When there is no active section, positions index previous polls directly.
			List<DataRow> activePolls = items.get(getString(R.string.active_polls));
			List<DataRow> previousPolls = items.get(getString(R.string.previous_polls));

			if(activePolls != null){
				int size = activePolls.size();
				if(position < size){
						row = activePolls.get(position);
				}else{
						row = previousPolls.get(position - size);
				}
			}else{
				row = previousPolls.get(position);
			}

			final DataRow dataRow = row;

			// Past polls, flagged "1", get the secondary text colour, and all others get the title
			// colour.
			if (TextUtils.equals(row.getValue(R.string.K_PAST), "1")) {
				viewHolder.titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			} else {
				viewHolder.titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
			}
			viewHolder.titleTV.setText(row.getValue(R.string.K_TITLE));

			viewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					viewDetail(dataRow);
				}
			});

			ViewBuilder.listViewRow(viewHolder.view, position, false, null);
		}

		@Override
		public long getHeaderId(int position) {
			List<DataRow> activePolls = items.get(getString(R.string.active_polls));

			// Header ids 0 and 1 match the two sections, so the sticky decoration draws one header
			// per section. The header's label is chosen by the same position test.
			if(activePolls != null && position < activePolls.size()){
				return 0;
			}else {
				return 1;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_attendees, parent, false);
			return new VHHeader(view);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			VHHeader viewHolder = (VHHeader) holder;
			List<DataRow> activePolls = items.get(getString(R.string.active_polls));

			viewHolder.label.setText((activePolls != null && position < activePolls.size()) ? App.get().getString(R.string.active_polls) : App.get().getString(R.string.previous_polls));
			// The first header has no divider above it, and later headers show one.
			viewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public int getItemCount() {
			// Returns 0 before setItems has run, and treats a missing section as empty.
			if(items != null){
				List<DataRow> activePolls = (items.get(App.get().getString(R.string.active_polls)));
				List<DataRow> pastPolls = (items.get(App.get().getString(R.string.previous_polls)));
				int activePollsCount = activePolls == null ? 0 : activePolls.size();
				int pastPollsCount = pastPolls == null ? 0 : pastPolls.size();
				return activePollsCount + pastPollsCount;
			}
			return 0;
		}

		public class VHItem extends RecyclerView.ViewHolder {
			public final View view;
			public final ImageView iconIV;
			public final TextView titleTV;

			public VHItem(View view) {
				super(view);
				this.view = view;
				iconIV = (ImageView) view.findViewById(R.id.action_icon);
				titleTV = (TextView) view.findViewById(R.id.action_text);
			}
		}

		public class VHHeader extends RecyclerView.ViewHolder {
			public final View view;
			public final TextView label;
			public final ImageView divider;

			public VHHeader(View view) {
				super(view);
				this.view = view;
				label = (TextView) view.findViewById(R.id.label);
				divider = (ImageView) view.findViewById(R.id.divider);

				ViewBuilder.backgroundStyle(this.view);
				ViewBuilder.sectionTextMedium(label);
				ViewBuilder.sectionDelimiter(divider);
			}
		}
	}


	/**
	 * Builds three image pages, each full width with a provisional height. The first loaded bitmap
	 * later resizes all three.
	 */
	private void createImageViews() {
		imageView1 = new CView(this);
		int height = Utils.getPreviewAvatarHeight(0.27f);
		flipper.addView(imageView1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		imageView2 = new CView(this);
		flipper.addView(imageView2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		imageView3 = new CView(this);
		flipper.addView(imageView3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		setFirst();
	}


	/**
	 * Shows and wires the first header row's image in imageView1, which becomes the active view.
	 * Once it loads, flipping starts and the second image is preloaded.
	 */
	private void setFirst() {
		final DataRow row = headers.get(0);
		String firstPhotoUrl = getHeaderImage(row);
		// An empty URL leaves visibility unchanged here, although a successful load still shows
		// the flipper below.
		if (!TextUtils.isEmpty(firstPhotoUrl)) {
			flipper.setVisibility(View.VISIBLE);
		}

		activeImageView = imageView1;
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				viewDetail(row);
			}
		});
		
		Glide.with(imageView1.getContext())
	    .load(firstPhotoUrl)
	    .asBitmap()
		.centerCrop()
		.error(Utils.getPlaceholderId())
		.skipMemoryCache(false)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.listener(new RequestListener<String, Bitmap>() {

			@Override
			public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
				flipper.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = flipper.getLayoutParams();
				layoutParams.width = Utils.getDeviceWidth();
				// Keeps the bitmap's aspect ratio at full device width. An 800x400 bitmap on a
				// 1080-pixel-wide device gives 400*1080/800 = 540. The multiplication happens
				// first, so the integer division loses little.
				layoutParams.height = (resource.getHeight() * Utils.getDeviceWidth() / resource.getWidth());
				flipper.setLayoutParams(layoutParams);
				// activeImageView is imageView1 at this point. Its params object, now sized like
				// the flipper, is shared by all three views.
				ViewGroup.LayoutParams params = activeImageView.getLayoutParams();
				params.width = layoutParams.width;
				params.height = layoutParams.height;
				imageView1.setLayoutParams(params);
				imageView2.setLayoutParams(params);
				imageView3.setLayoutParams(params);

				flipper.startFlipping();

				// Preloads the next row into imageView2 so it is ready before the first flip.
				prepareNextView(headers.get(getNextIndex()));

				// isFirstImageLoaded is set only after the next layout pass and a further posted
				// step. Animations before then do not move the carousel.
				ViewTreeObserver vto = imageView1.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						imageView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								isFirstImageLoaded = true;
							}});
					}});
				// Returning false lets Glide go on to deliver the bitmap to the SimpleTarget
				// below, which sets it on imageView1.
				return false;
			}

			@Override
			public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
				// Returning false leaves Glide's normal failure handling in place, including the
				// error placeholder.
				return false;
			}
	    })
        .into(new SimpleTarget<Bitmap>() {
		    @Override
		    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
		    	imageView1.setImageBitmap(bitmap);
		    }
		});
	}
	
	
	/**
	 * Loads a row's image into the view after the active one, in the cycle 1→2→3→1.
	 */
	private void prepareNextView(final DataRow row) {
		CView next = null;
		if (activeImageView == imageView1) {
			next = imageView2;
		} else if (activeImageView == imageView2) {
			next = imageView3;
		} else if (activeImageView == imageView3) {
			next = imageView1;
		}
		final CView next_ = next;
		// Clears the previous bitmap so that the old image is not shown while the new one loads.
		// The click target is rebound to the new row.
		next_.setImageBitmap(null);
		next_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				viewDetail(row);
			}
		});
		String url = getHeaderImage(row);

		Glide.with(next.getContext())
	    .load(url)
	    .asBitmap()
		.centerCrop()
		.error(Utils.getPlaceholderId())
		.skipMemoryCache(false)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(next);
	}
	

	private String getHeaderImage(DataRow row) {
		DataRow header = row.getChild(R.string.K_HEADER_IMAGE);
		if (header != null) {
			DataRow urls = header.getChild(R.string.K_URLS);
			if (urls != null) {
				return urls.getValue(R.string.K_ONE_X);
			}
		}
		return null;
	}
	
	
	private int getNextIndex() {
		// Wraps around: with 3 headers, index 2 gives 0. With a single header it is always 0, so
		// the same image repeats.
		return activeDataRowIdx == headers.size() - 1 ? 0 : activeDataRowIdx + 1;
	}
	

	private void setActiveIndex() {
		// Uses the same wrap rule as getNextIndex, so after this call activeDataRowIdx equals the
		// value getNextIndex returned before it.
		if (activeDataRowIdx < headers.size() - 1) {
			activeDataRowIdx++;
		} else {
			activeDataRowIdx = 0;
		}
	}
	

	/**
	 * Follows the same 1→2→3→1 cycle as prepareNextView, so the view that was preloaded becomes
	 * the active one.
	 */
	private void setActiveImageView() {
		if (activeImageView == imageView1) {
			activeImageView = imageView2;
		} else if (activeImageView == imageView2) {
			activeImageView = imageView3;
		} else if (activeImageView == imageView3) {
			activeImageView = imageView1;
		}
	}
	

	/**
	 * An ImageView that advances the carousel state when the flipper brings it in, so that the row
	 * index, the active view and the preload stay in step with what is on screen.
	 */
	private class CView extends ImageView {

		public CView(Context context) {
			super(context);
		}

		@Override
		protected void onAnimationStart() {
			// Reacts only to the flipper's in-animation, which runs on the page coming into view.
			// For example, when imageView2 fades in, the index becomes 1, imageView2 becomes
			// active, and headers[2] (or headers[0] when there are two rows) is loaded into
			// imageView3.
			if (getAnimation() == flipper.getInAnimation()) {
				if (!isResuming && isFirstImageLoaded) {
					if (!initialized) {
						initialized = true;
						super.onAnimationStart();
						return;
					}
					setActiveIndex();
					setActiveImageView();
					prepareNextView(headers.get(getNextIndex()));
				}
			}
			super.onAnimationStart();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		isResuming = true;
		// Clears the resuming flag after 1000 ms, so the carousel advances again after that.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isResuming = false;
			}}, 1000
		);
	}
	
	
	@Override
	protected void onDestroy() {
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
}
