/*
 * List adapter for Twitter rows. Each row shows an avatar, a bold handle, the tweet body, the
 * elapsed time and a comment counter, and a tap opens TwitterDetailActivity for that row. Rows
 * come from setItems, which replaces the list for page 1 and appends for later pages. getView
 * binds rows by position using a view holder kept in the row view's tag.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;

import java.util.List;

class TwitterListAdapter extends AbstractListAdapter {
    
    static final String TAG = TwitterListAdapter.class.getName();
    
    
    TwitterListAdapter(Activity activity) {    
        super(activity);
    }
    
    
    @Override
    public View getView(int position, View v, ViewGroup parent) {       
        // position must be a valid index into items.
        DataRow row = items.get(position);
        FullAvatarRowViewHolder holder;
        View rowView = v;
                
        // A new row view gets a fresh holder, which makeView stores as its tag. A recycled view
        // reuses that tag, so every view passed in must have come from makeView.
        if (rowView == null) {
            holder = new FullAvatarRowViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (FullAvatarRowViewHolder) rowView.getTag();
        }
        
        String val = UrlUtils.getListImageUrl(row);
        // A row with no list image hides the avatar. The VISIBLE branch is needed because a
        // recycled view may have been hidden for an earlier row.
        if (val.equals("")) { 
            holder.avatar.setVisibility(View.GONE);
        } else { 
            holder.avatar.setVisibility(View.VISIBLE);

            Glide.with(activity)
        		.load(val)
        		.centerCrop()
        		.crossFade()
        		.skipMemoryCache(false)
        		.diskCacheStrategy(DiskCacheStrategy.ALL)
        		.into(holder.avatar);
        } 
            
        ViewBuilder.timeAgoText(holder.title, getString(R.string.twitter_sign) + row.getValue(R.string.K_TITLE));
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        ViewBuilder.twitterText(holder.body, row.getValue(R.string.K_DESCRIPTION));
        ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE)));
        // setup comment counter
 		int count = row.getInt(R.string.K_TOTAL_COMMENTS);
 		ViewBuilder.commentContent(holder.commentControl, count);
 		// INVISIBLE rather than GONE keeps the counter's space, so the row layout stays the same.
 		if(!confMan.isCommentFeatureEnabled())
 			holder.commentControl.setVisibility(View.INVISIBLE);
        
        return ViewBuilder.listViewRow(rowView, position, false, null);
    }

    
    private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) {        
        View rowView = mInflater.inflate(R.layout.twitter_row, parent, false);
        holder.body = (TextView) rowView.findViewById(R.id.body);        
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
        holder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
        holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
        rowView.setTag(holder);
        
        return rowView;
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long itemId) {
        // The runnable is run directly on the calling thread, not posted.
        new PreviewRunnable(position).run();
    }
    
    
    private class PreviewRunnable implements Runnable {
        
        private int position;
        
        public PreviewRunnable(int position) {
            this.position = position;
        };
        
        public void run() {    
            DataRow row = items.get(position);
            
            // guid is the key that TwitterDetailActivity.getGuid reads back, and newsType carries
            // the row's type string.
            Intent intent = new Intent(App.get(), TwitterDetailActivity.class);
            intent.putExtra("guid", row.getValue(R.string.K_GUID));
            intent.putExtra("newsType", row.getValue(R.string.K_TYPE));
            activity.startActivity(intent);            
        }
    }
    
    
    /**
     * Page 1 clears the list before adding, and later pages append. For example, page 1 with 50
     * rows followed by page 2 with 50 rows gives 100 items. notifyDataSetChanged then redraws the
     * whole list.
     */
    void setItems(List<DataRow> newItems, int page){
        if (page == 1) {
            items.clear();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
