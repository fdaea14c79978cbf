/*
 * Builds each list row for a list of DataRow items: a title, an optional subtitle and a remotely
 * loaded avatar image. Rows are recycled through a view holder kept in the view's tag. The three
 * protected getters pick which row fields feed the views, so a subclass can change the source
 * fields without touching the row layout.
 */
package com.zalralor.devpackage.items;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;

public class DirectoryListAdapter extends AbstractListAdapter {

    public DirectoryListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DataRow dr = items.get(position);

        SimpleAvatarRowViewHolder holder;

        // A new row inflates the layout once and caches its three child views in the holder; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {

            holder = new SimpleAvatarRowViewHolder();

            convertView = mInflater.inflate(R.layout.two_lines_row, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.avatar = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(holder);
        } else {
            holder = (SimpleAvatarRowViewHolder) convertView.getTag();
        }

        String imgUrl = getImgUrl(dr);
        // The memory cache is skipped but the disk cache is kept, so a recycled row reloads from
        // disk or the network; a failed load shows the placeholder.
        Glide.with(activity)
                .load(imgUrl)
                .centerCrop()
                .crossFade()
                .skipMemoryCache(true)
                .error(Utils.getPlaceholderId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        ViewBuilder.contentTitleText(holder.title, getTitle(dr));

        String subText = getSubTitle(dr);
        if (Utils.isEmpty(subText)) {
            // Visibility is set in both branches because a recycled row may still be GONE from an
            // earlier item that had no subtitle.
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            ViewBuilder.subtitleText(holder.subtitle, subText);
        }
        return ViewBuilder.listViewRow(convertView, position);
    }

    protected String getImgUrl(DataRow dr) {
        return UrlUtils.getListImageUrl(dr);
    }

    protected String getTitle(DataRow dr) {
        return dr.getValue(R.string.K_TITLE);
    }

    protected String getSubTitle(DataRow dr) {
        return dr.getValue(R.string.K_SUBTEXT);
    }

}
