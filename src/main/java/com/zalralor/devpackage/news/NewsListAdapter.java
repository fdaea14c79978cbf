/*
 * Backs the RecyclerView of one NewsListFragment with news rows followed by footer views. setItems
 * replaces the rows on page 1 and appends them on later pages. Any position below mValues.size()
 * is a news row and every later position is a footer. Tapping a row builds an Intent for
 * NewsDetailActivity carrying the guid, id, list title and news type, and the fragment starts it.
 */
package com.zalralor.devpackage.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids used by getItemViewType and onCreateViewHolder to tell footers from rows.
     */
    public static final int TYPE_FOOTER = 10002;
    public static final int TYPE_ITEM = 10003;

    private boolean showBottomProgress = true;
    private final boolean titleOnly;
    private List<View> footers = new ArrayList<View>();

    private NewsListFragment list;
    private List<DataRow> mValues = new ArrayList<DataRow>();
    private NewsActivity mActivity;

    public NewsListAdapter(NewsActivity activity, NewsListFragment newsListFragment) {
        mActivity = activity;
        list = newsListFragment;
        // Read once per adapter: a list type of "title" hides the description body.
        titleOnly = ConfigManager.get().getValue(R.string.K_NEWS_LIST_TYPE).equals("title");
    }

    @Override
    public int getItemCount() {
        // Rows plus footers, minus one when showBottomProgress is false, which drops the last
        // footer from view. For example, 20 rows and one footer give 21 with progress shown and 20
        // without.
        return mValues== null ? 0 : (showBottomProgress ? mValues.size() +footers.size()  : mValues.size()+footers.size()-1 );
    }

    /**
     * Page 1 clears the old rows first; any other page appends. The notification refreshes the
     * whole list.
     */
    public void setItems(List<DataRow> items, boolean showBottomProgress, int page) {
        this.showBottomProgress = showBottomProgress;
        if(page==1){
            mValues.clear();
        }
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Footer positions are not bound; the footer view is shown as it is.
        if(position < mValues.size()) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final DataRow row = mValues.get(position);
            final String val = UrlUtils.getListImageUrl(row);

            // An empty image URL hides the avatar. A non-empty URL makes it visible again, which
            // matters because row views are recycled.
            if (val.equals("")) {
                holder.avatar.setVisibility(View.GONE);
            } else {
                holder.avatar.setVisibility(View.VISIBLE);
                Glide.with(mActivity)
                        .load(val)
                        .centerCrop()
                        .crossFade()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.avatar);
            }
            ViewBuilder.RtlText(ViewBuilder.newsContentTitleText(holder.title, row.getValue(R.string.K_TITLE)));
            // When the body is shown, the title is limited to a single line to make room for it.
            if (!titleOnly) {
                holder.body.setVisibility(View.VISIBLE);
                ViewBuilder.RtlText(ViewBuilder.newsBodyText(holder.body, row.getValue(R.string.K_DESCRIPTION)));
                holder.title.setMaxLines(1);
            }

            ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago,DateUtil.getTimeElapsed(row.getValue(R.string.K_PUB_DATE))));

            final int count = row.getInt(R.string.K_TOTAL_COMMENTS);
            ViewBuilder.commentContent(holder.commentControl, count);
            // INVISIBLE rather than GONE keeps the control's space in the row layout.
            if (!ConfigManager.get().isCommentFeatureEnabled()) {
                holder.commentControl.setVisibility(View.INVISIBLE);
            }

            ViewBuilder.listViewRow(holder.mView, position, false, null);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to pick the row that is opened.
                    new PreviewRunnable(position).run();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the row count is treated as a footer.
        return (position >= mValues.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType){
            case TYPE_FOOTER:
                // Every footer position is given the first footer view.
                holder = new HeaderFooterViewHolder(footers.get(0));
                break;
            default:
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item_row, parent, false);
                holder = new ViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * A view that is already in the list is ignored. A new one is announced at the last position,
     * after all rows and earlier footers.
     */
    public void addFooter(View progressBar) {
        if(!footers.contains(progressBar)) {
            footers.add(progressBar);
            notifyItemInserted(mValues.size() + footers.size() - 1);
        }
    }

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        View base;
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = itemView;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView avatar;
        public final TextView title;
        public final TextView body;
        public final TextView timeago;
        public final RelativeLayout commentControl;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.avatar);
            title = (TextView) view.findViewById(R.id.title);
            body = (TextView) view.findViewById(R.id.description);
            timeago = (TextView) view.findViewById(R.id.timeago);
            commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
        }
    }


    private class PreviewRunnable implements Runnable {

        private int position;

        PreviewRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // The row is looked up when the tap happens, not when the runnable is built.
            DataRow row = mValues.get(position);

            String guid = row.getValue(R.string.K_GUID);

            // Rows without a guid do nothing when tapped.
            if ( (!Utils.isEmpty(guid)) ) {
                Intent i = new Intent(App.get(),NewsDetailActivity.class);
                i.putExtra("id", row.getValue(R.string.K_ID));
                i.putExtra("guid", guid);
                i.putExtra("title", list.getTitleString());
                i.putExtra("newsType", row.getValue(R.string.K_TYPE));
                // The activity is started through the fragment rather than from the application
                // context used to build the Intent.
                list.startActivity(i);
            }
        }
    }
}
