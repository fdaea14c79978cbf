/*
 * Drives the category screen in list mode: it fills a RecyclerView with the child categories and
 * shows a ViewFlipper banner above it that cycles through the categories that have a featured
 * image. init must run first, because it finds the flipper and creates the adapter that dataReady
 * later uses. dataReady takes rows from CategoriesModel and posts work to the activity's handler.
 * On the first call that has images, it also posts the flipper setup, which builds three CView
 * slots and loads the first image with Glide. After that, each CView in-animation advances a
 * shared row index and slot pointer and preloads the following row into the next slot, so the
 * slots rotate in step with the flipper.
 */
package com.zalralor.devpackage.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListStrategy implements CategoriesInterface {

    public static final String TAG = CategoriesListStrategy.class.getName();

    private CategoriesActivity categoriesActivity;
    private String categoryId;

    private CategoriesListAdapter listAdapter;

    /**
     * Three image slots that the flipper rotates through in order; one is shown while the next is
     * preloaded.
     */
    private CView imageView1, imageView2, imageView3;
    /**
     * Set only after the first image's layout pass; until then, in-animations do not advance the
     * banner.
     */
    private boolean isFirstImageLoaded;

    private ViewFlipper flipper;
    /**
     * Shared by the list-refresh runnable and CView.onAnimationStart; once true, dataReady no
     * longer posts the flipper setup.
     */
    private boolean initialized = false;
    /**
     * Banner rows: the current category rows that carry a non-empty featured image.
     */
    private List<DataRow> featured = new ArrayList<>();
    /**
     * Index into featured of the row that activeImageView shows, kept within 0..size-1.
     */
    private int activeDataRowIdx;

    /**
     * True only when there are at least two banner rows; only then does flipping start.
     */
    private boolean shouldFlip;
    /**
     * Slot that currently shows featured[activeDataRowIdx]; prepareNextView and the size fix in
     * setFirst work relative to it.
     */
    private CView activeImageView;

    public CategoriesListStrategy(CategoriesActivity _categoriesActivity) {
        categoriesActivity = _categoriesActivity;
    }

    @Override
    public void init(String _categoryId) {
        categoryId = _categoryId;

        flipper = (ViewFlipper) categoriesActivity.findViewById(R.id.flipper);
        flipper.setVisibility(View.VISIBLE);

        // Fade transitions. Flipping is not auto-started: setFirst starts it after the first image
        // arrives, and it then switches every 5000 ms.
        Animation in = Anims.newFadeIn();
        in.setDetachWallpaper(true);
        flipper.setInAnimation(in);
        Animation out = Anims.newFadeOut();
        out.setDetachWallpaper(true);
        flipper.setOutAnimation(out);
        flipper.setAnimateFirstView(true);
        flipper.setAutoStart(false);
        flipper.setFlipInterval(5000);

        listAdapter = new CategoriesListAdapter(categoriesActivity);
        RecyclerView lv = (RecyclerView) categoriesActivity.findViewById(R.id.recycler_view);
        lv.setLayoutManager(new LinearLayoutManager(categoriesActivity));
        lv.setAdapter(listAdapter);
        lv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    }

    @Override
    public void dataReady(List<DataRow> categories, CategoriesModel dataModel) {
        dataReady(categories, dataModel, false);
    }

    @Override
    public void dataReady(List<DataRow> categories, CategoriesModel dataModel, boolean isRootCategoryFeatureImageShow) {
        // The caller's list is cleared and refilled in place rather than replaced.
        categories.clear();
        boolean addAll = true;
        // When the config has an in-app purchase value, the synthetic 'All' row is left out of
        // both the list and the banner.
        if(ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID) != null){
            addAll = false;
        }
        categories.addAll(dataModel.getCategories(categoryId, addAll));
        // Featured is cleared and refilled on every call, so a later call does not add a second
        // copy of the same rows.
        featured.clear();
        // Banner rows come from the same category query, and rows with an empty featured image are
        // then removed; with addAll, the 'All' row stays only if the root category has an image.
        featured.addAll(dataModel.getCategories(categoryId, addAll));
        List<DataRow> noImages = new ArrayList<DataRow>();
        for(DataRow item : featured) {
            if(Utils.isEmpty( item.getValue(R.string.K_FEATURED_IMAGE) )) {
                noImages.add(item);
            }
        }
        featured.removeAll(noImages);
        // A refresh may bring fewer rows than the banner is showing.
        if(activeDataRowIdx >= featured.size())
            activeDataRowIdx = 0;
        if(featured.isEmpty() && flipper != null)
            flipper.stopFlipping();
        // The flipper setup is posted before the list update below, and the handler runs them in
        // that order, so the slots exist before initialized becomes true.
        if(!initialized) {
            if(!featured.isEmpty()) {
                categoriesActivity.getHandler().post(initFlipper);
                shouldFlip = featured.size() > 1;
            }
        }

        // The list refresh runs on the handler; setting initialized here after the first refresh
        // stops later dataReady calls from rebuilding the flipper.
        categoriesActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listAdapter.setItems(categoriesActivity.getCategories());
                listAdapter.notifyDataSetChanged();
                initialized = true;
            }
        });
    }


    /**
     * Init method
     */
    private Runnable initFlipper = new Runnable() {
        public void run() {
            L.d(TAG, "init flipper");
            // Old children are removed before the three new slots are added.
            flipper.removeAllViews();
            createImageViews();
        }
    };

    /**
     * Create ImageViews
     */
    private void createImageViews() {
        imageView1 = new CView(categoriesActivity);
        // Children are added in the order 1, 2, 3, which matches the cycle in setActiveImageView
        // and prepareNextView, since the flipper shows its children in index order.
        flipper.addView(imageView1, new ViewFlipper.LayoutParams(ViewFlipper.LayoutParams.MATCH_PARENT, ViewFlipper.LayoutParams.WRAP_CONTENT));
        imageView2 = new CView(categoriesActivity);
        flipper.addView(imageView2, new ViewFlipper.LayoutParams(ViewFlipper.LayoutParams.MATCH_PARENT, ViewFlipper.LayoutParams.WRAP_CONTENT));
        imageView3 = new CView(categoriesActivity);
        flipper.addView(imageView3, new ViewFlipper.LayoutParams(ViewFlipper.LayoutParams.MATCH_PARENT, ViewFlipper.LayoutParams.WRAP_CONTENT));
        setFirst();
    }

    /**
     * Image slot that hooks the flipper's in-animation to advance the banner state. Example with
     * three rows: when imageView2 fades in, the index goes from 0 to 1, the active slot becomes
     * imageView2, and row 2 is loaded into imageView3. Nothing advances before the first image is
     * laid out or while the activity is resuming, and an animation seen while initialized is false
     * only sets that flag.
     */
    private class CView extends ImageView {

        public CView(Context context) {
            super(context);
        }

        @Override
        protected void onAnimationStart() {
            if(getAnimation() == flipper.getInAnimation()) {
                if(isFirstImageLoaded) {
                    if(!categoriesActivity.isResuming) {
                        if(!initialized) {
                            initialized = true;
                        } else {
                            setActiveIndex();
                            setActiveImageView();
                            prepareNextView( featured.get(getNextIndex()) );
                        }
                    }
                }
            }
            super.onAnimationStart();
        }

    }

    /**
     * Prepare first ImageView
     */
    private void setFirst() {
        // featured has rows here because initFlipper is only posted when it is non-empty.
        final DataRow row = featured.get(0);
        String firstPhotoUrl = row.getValue(R.string.K_FEATURED_IMAGE);
        if(firstPhotoUrl == null){
            flipper.setVisibility(View.GONE);
        }else{
            activeImageView = imageView1;
            // The first image loads into imageView1 and sets the banner size; the listener runs
            // before the target receives the bitmap.
            Glide.with(imageView1.getContext())
                    .load(firstPhotoUrl)
                    .asBitmap()
                    .error(Utils.getPlaceholderId())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide show the error placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //load first image
                            flipper.setVisibility(View.VISIBLE);

                            //adjust image size
                            ViewGroup.LayoutParams lp = flipper.getLayoutParams();
                            lp.width = Utils.getDeviceWidth();
                            // The height keeps the bitmap's aspect ratio at full device width. For
                            // example, an 800x400 bitmap on a 1080 px wide device gives
                            // 400*1080/800 = 540. Multiplying before dividing keeps the integer
                            // division from losing precision.
                            lp.height = (resource.getHeight() * Utils.getDeviceWidth()) / resource.getWidth();
                            flipper.setLayoutParams(lp);

                            ViewGroup.LayoutParams lpImageView = activeImageView.getLayoutParams();
                            lpImageView.width = lp.width;
                            lpImageView.height = lp.height;
                            activeImageView.setLayoutParams(lpImageView);
                            // All three slots share one LayoutParams object, so each slot gets the
                            // banner's size.
                            imageView2.setLayoutParams(lpImageView);
                            imageView3.setLayoutParams(lpImageView);

                            activeImageView.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));

                            // Flipping starts only after the first bitmap has arrived, and the
                            // second row is preloaded into the next slot right away.
                            if(shouldFlip) {
                                flipper.startFlipping();
                                prepareNextView( featured.get(getNextIndex()) );
                            }


                            ViewTreeObserver vto = imageView1.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself so it fires only once; the flag
                                    // is set on a later message so that the current layout pass
                                    // finishes first.
                                    imageView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            isFirstImageLoaded = true;
                                        }
                                    });
                                }
                            });
                            // Returning false lets the target below receive the bitmap.
                            return false;
                        }
                    }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // At this point activeImageView is imageView1.
                    activeImageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Loads the row into the slot after activeImageView (1→2→3→1) and binds that slot's click to
     * the same row, so a click opens the row that is shown.
     */
    private void prepareNextView(DataRow row) {
        CView nextView;
        if(activeImageView == imageView1) {
            nextView = imageView2;
        } else if(activeImageView == imageView2) {
            nextView = imageView3;
        } else {
            nextView = imageView1;
        }
        // Clearing the old bitmap keeps the previous row's image from showing while the new one
        // loads.
        nextView.setImageBitmap(null);
        nextView.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));
        String url = row.getValue(R.string.K_FEATURED_IMAGE);
        Glide.with(nextView.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(nextView);
    }

    /**
     * Wraps to 0 after the last row; for example, with 2 rows, index 1 gives 0, and with one row
     * the result is always 0.
     */
    private int getNextIndex() {
        return activeDataRowIdx == featured.size()-1 ? 0: activeDataRowIdx + 1;
    }

    /**
     * Advances the same way getNextIndex computes, so after this call activeDataRowIdx equals what
     * getNextIndex returned before it.
     */
    private void setActiveIndex() {
        if(activeDataRowIdx < featured.size()-1) {
            activeDataRowIdx++;
        } else {
            activeDataRowIdx = 0;
        }
    }

    /**
     * Cycles the slots 1→2→3→1; a value that matches none of them is left unchanged.
     */
    private void setActiveImageView() {
        if(activeImageView == imageView1) {
            activeImageView = imageView2;
        } else if(activeImageView == imageView2) {
            activeImageView = imageView3;
        } else if(activeImageView == imageView3) {
            activeImageView = imageView1;
        }
    }

}
