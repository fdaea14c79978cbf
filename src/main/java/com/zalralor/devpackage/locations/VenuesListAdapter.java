/*
 * Binds venue rows to RecyclerView items, each showing either the venue image or a fallback icon,
 * together with the venue name. Rows come in through setItems. A tap on an item hands its position
 * to the ItemClickListener given at construction, which decides what to open.
 */
package com.zalralor.devpackage.locations;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

class VenuesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setItems replaces this by reference, so clearItems empties whatever list was passed in last.
     */
    private List<DataRow> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public VenuesListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void showVenueDetail(int which);
    }

    /**
     * Theme colors for the fallback icon and the avatar background are set once, when a row view
     * is created, not on every bind.
     */
    private static class VHItem extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public View listView;
        public TextView title;
        public FontIcon defaultAvatar;

        public VHItem(View view) {
            super(view);
            listView = view;
            avatar = (ImageView) view.findViewById(R.id.avatar);
            title = (TextView) view.findViewById(R.id.title);
            defaultAvatar = (FontIcon) view.findViewById(R.id.default_avatar);
            defaultAvatar.setTextColor(ThemeManager.get().getColor(
                    R.string.K_TAB_INACTIVE_BG_COLOR));
            view.findViewById(R.id.avatar_wrapper).setBackgroundColor(ThemeManager.get().getColor(
                    R.string.K_LIST_ITEM_PRESSED_COLOR));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.venues_list_item, parent, false);
        ViewBuilder.listViewRow(view, ListView.INVALID_POSITION);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        DataRow row = getItem(position);
        VHItem holder = (VHItem) viewHolder;

        String url = row.getValue(R.string.K_IMAGE);
        boolean hasUrl = !TextUtils.isEmpty(url);
        holder.avatar.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);
        holder.defaultAvatar.setVisibility( !hasUrl ? View.VISIBLE : View.INVISIBLE);
        // A recycled holder may still show or be loading another row's image, so the old drawable
        // and Glide request are cleared before the new bind.
        holder.avatar.setImageDrawable(null);
        Glide.clear(holder.avatar);
        if (hasUrl) {

            // Caches the original download (SOURCE), whereas the detail screen caches the
            // transformed result.
            Glide.with(holder.avatar.getContext())
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.avatar);
        }

        ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NAME));

        // A fresh listener is set on each bind and reports the position this holder was bound at.
        holder.listView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.showVenueDetail(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setItems was given null.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<DataRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
