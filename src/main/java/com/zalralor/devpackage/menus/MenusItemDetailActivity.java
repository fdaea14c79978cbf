/*
 * Shows the detail of a single menu item. onCreate inflates the detail layout, initialises the
 * shared views and pager, and requests the item through getDetail. When data arrives, itemReady
 * runs on handler and fills the header: name, currency-prefixed price, italic price detail and a
 * Glide image with a blurred header copy. It also passes the same values to the share helper. The
 * first delivery also builds a ViewPager with an info tab and, when the comment feature is
 * enabled, a comments tab. Tab changes are reported to analytics by matching the tab caption.
 */
package com.zalralor.devpackage.menus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

public class MenusItemDetailActivity extends BaseSocialActivity {
    
    public static final String TAG = MenusItemDetailActivity.class.getName();
    
    private String commentsTabCaption;
    private String infoTabCaption;
    
    private DataReadyRunnable itemReady = new DataReadyRunnable() {
        
        @Override
        public void execute() {
            // commentType is set before setupViewPager, which places the comment type into the
            // arguments of the comments fragment.
            commentType = "menus";
            MenusItemModel dataModel = (MenusItemModel) data;
            DataRow item = dataModel.getFirst();
            String menuName = item.getValue(MenusItemModel.NAME);
            titleTV.setText(menuName);
            setToolbarValue(menuName);
            titleTV.setMaxLines(2);
            
            String price = item.getValue(MenusItemModel.PRICE);
            // A missing price hides the description view. price then stays empty and is still
            // passed to setShareValues below.
            if (Utils.isEmpty(price)) {
                descriptionTV.setVisibility(View.GONE);
            }
            else {
                // The currency comes from the same row, under the K_CURRENCY key, and is placed in
                // front of the price.
                price = Strings.build(new String[]{item.getValue(R.string.K_CURRENCY), price});
                descriptionTV.setText(price);
                descriptionTV.setMaxLines(1);
                descriptionTV.setTextSize(22);
            }
            
            String priceDescription = item.getValue(MenusItemModel.PRICE_DETAIL);
            // The price detail is shown only when present. When it is empty, additionalInfoTV
            // keeps whatever visibility it already had.
            if (!Utils.isEmpty(priceDescription)) {
                additionalInfoTV.setVisibility(View.VISIBLE);
                additionalInfoTV.setText(priceDescription);
                additionalInfoTV.setMaxLines(1);
                additionalInfoTV.setTypeface(null, Typeface.ITALIC);
            }
            
            imageUrl = UrlUtils.getDetailImageUrl(item);
            // Without an image URL the thumbnail is hidden and no blurred header is set.
            if (Utils.isEmpty(imageUrl)) {
                thumbnailIV.setVisibility(View.GONE);
            }
            else {
                // The image is requested as a bitmap with full disk caching. The share listener is
                // attached so the loaded image can be used for sharing, and
                // Utils.getPlaceholderId() is shown if loading fails.
                Glide.with(MenusItemDetailActivity.this)
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .error(Utils.getPlaceholderId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(shareClickListener.getShareImageRequestListener())
                .into(thumbnailIV);
                
                setBlurredHeaderImage(imageUrl);
            }
            
            shareClickListener.setShareValues(menuName, price, imageUrl, null);
            
            // The initialized flag makes the pager and its fragments be built only on the first
            // delivery. Later runs of itemReady refresh only the header views.
            if (!initialized) {
                setupViewPager(viewPager, item.getValue(MenusItemModel.CAPTION));
            }
            initialized = true;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL);
        init();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initAppBar(false);
        getDetail();
    }
    
    @Override
    protected void getDetail() {
        serviceUrl = confMan.getMenusUrl(MenusActivity.ACTION_ITEM, itemId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.MENUS_ITEM_DETAIL, this);
    }
    
    @Override
    public String getController() {
        return "MenusDetailViewController";
    }
    
    @Override
    protected String getShareType() {
        return "menu";
    }
    
    @Override
    protected void onDestroy() {
        itemReady.setEnabled(false);
        super.onDestroy();
    }
    
    @Override
    public void onDataReady(Object data) {
        itemReady.setData(data);
        handler.post(itemReady);
    }
    
    /**
     * Builds the tabs in a fixed order: info first, then comments when enabled. The custom tab
     * views and the single-tab check below rely on that order.
     */
    private void setupViewPager(ViewPager viewPager, String info) {
        commentsTabCaption = getString(R.string.comments).toUpperCase();
        infoTabCaption = getString(R.string.info).toUpperCase();
        // A limit of 2 keeps the fragments of both tabs alive when the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        
        // The CAPTION value is wrapped into web detail markup and shown as the info tab.
        WebBasedFragment descriptionFragment = WebBasedFragment.newInstance(WebHelper.constructWebDetail(info), false);
        adapter.addFragment(descriptionFragment, infoTabCaption);
        
        if (confMan.isCommentFeatureEnabled()) {
            CommentsListFragment commentsFragment = new CommentsListFragment();
            // The activity's extras bundle itself is filled with the comment keys and then handed
            // to the fragment as its arguments.
            extras.putSerializable("comment_type", getCommentType());
            extras.putSerializable("itemId", getGuid());
            extras.putSerializable("controller", getController());
            commentsFragment.setArguments(extras);
            adapter.addFragment(commentsFragment, commentsTabCaption);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        
        View tab0 = ViewBuilder.setUpTabView(infoTabCaption, null, context);
        // tab1 is always created, but it is attached only when the comments tab exists.
        View tab1 = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
        tab0.setSelected(true);
        // fragmentIndex counts the tabs that received custom views. It ends at 1 with only the
        // info tab and at 2 with comments.
        int fragmentIndex = 0;
        tabLayout.getTabAt(fragmentIndex).setCustomView(tab0);
        fragmentIndex++;
        if (confMan.isCommentFeatureEnabled()) {
            tabLayout.getTabAt(fragmentIndex).setCustomView(tab1);
            fragmentIndex++;
        }
        
        // The info tab is tracked up front because the pager starts on page 0.
        GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_INFO_TAB);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // The tab text matches the caption given to addFragment, which is how
                // trackTabByCaption tells the tabs apart.
                String caption = tabLayout.getTabAt(position).getText().toString();
                trackTabByCaption(caption);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        // With a single tab there is nothing to switch to, so the tab strip is hidden.
        if (fragmentIndex == 1) {
            hideTabLayout();
        }
        tabLayout.setPadding(0, 0, 0, 0);
    }
    
    private void trackTabByCaption(String caption) {
        // Both captions are the upper-cased strings set in setupViewPager. A caption that matches
        // neither records no screen.
        if (infoTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_INFO_TAB);
        }
        else if (commentsTabCaption.equals(caption)) {
            GATrackingHelper.trackScreen(GAScreen.MENU_ITEM_DETAIL_COMMENTS_TAB);
        }
    }
}
