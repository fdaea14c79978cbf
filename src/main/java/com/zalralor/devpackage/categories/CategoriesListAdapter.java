/*
 * RecyclerView adapter for the list form of the categories display. Each row shows a name and an
 * optional image loaded with Glide, and it opens its category through an OnCategoryClickListener
 * built for that row. Rows come from setItems, which keeps the given list itself and redraws every
 * row.
 */
package com.zalralor.devpackage.categories;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.Arrays;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {
    private List<DataRow> mValues;
    private CategoriesActivity mActivity;

    public CategoriesListAdapter(CategoriesActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The list is held rather than copied, so changes to it show after the next notify.
     */
    public void setItems(List<DataRow> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final DataRow row = mValues.get(position);
        String imgUrl = row.getValue(R.string.K_ROW_IMAGE);
        String[] keys = row.keys;
        // Hide the image of the "All" category when the row has no image
        if (!Arrays.asList(keys).contains(R.string.K_ROW_IMAGE) &&
                row.getValue(R.string.K_NAME).equals(holder.avatar.getContext().getString(R.string.all))) {
            // Visibility is set in both branches because holders are recycled. Without that, a
            // holder hidden for an "All" row would stay hidden when it is reused for another row.
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);

            // Unlike the grid, this list uses Glide's memory cache as well as the disk cache, and
            // a failed load shows the placeholder.
            Glide.with(holder.avatar.getContext())
                    .load(imgUrl)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(false)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);
        }

        ViewBuilder.contentTitleText(holder.title, row.getValue(R.string.K_NAME));
        // The row is styled according to its position.
        ViewBuilder.listViewRow(holder.mView, position);
        // A fresh listener is attached on each bind, so a recycled row opens the category it now
        // shows.
        holder.mView.setOnClickListener(new OnCategoryClickListener(mActivity, row));
    }

    @Override
    public int getItemCount() {
        // Until setItems is called the list is null, and the adapter reports no rows.
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView avatar;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatar = (ImageView) view.findViewById(R.id.category_image);
            title = (TextView) view.findViewById(R.id.name);
        }
    }
}
