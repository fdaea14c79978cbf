/*
 * Binds feature rows to cards with a full-width image and an optional title, and reports taps to
 * an ItemClickListener by position. The image size is computed per row from the row's image height
 * and the device width, and Glide loads into exactly that size.
 */
package com.zalralor.devpackage.features;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

class FeaturesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * setItems replaces this field rather than copying into it, so it holds the caller's list and
     * can become null.
     */
    private List<DataRow> items = new ArrayList<>();

    public FeaturesListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.features_item, parent, false);
        // Row styling is applied once, when the view is created, not on each bind.
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        DataRow item = getItem(position);
        VHItem holder = (VHItem) viewHolder;
        ViewGroup.LayoutParams params = holder.avatar.getLayoutParams();
        int deviceWidth = Utils.getDeviceWidth();

        int imageHeight = item.getInt(R.string.K_IMG_HEIGHT);
        // Height scales with device width over 320 using integer math. An image height of 160 with
        // a device width of 1080 gives 160*1080/320 = 540, and the width is set to the full 1080.
        params.height = (imageHeight * deviceWidth) / 320;
        params.width = deviceWidth;
        holder.avatar.setLayoutParams(params);
        holder.avatar.requestLayout();

        // Holders are recycled, so any load still pending for the previous row is cancelled first.
        Glide.clear(holder.avatar);

        Glide.with(holder.avatar.getContext())
            .load(item.getValue(R.string.K_IMGURL))
            .error(Utils.getPlaceholderId())
            .crossFade()
            .centerCrop()
            .override(params.width, params.height)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.avatar);

        String titleText = item.getValue(R.string.K_TITLE);
        // An empty or null title hides the view. The else branch makes it visible again because a
        // recycled holder may have been hidden.
        if (TextUtils.isEmpty(titleText)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            ViewBuilder.titleText(holder.title, titleText);
        }

        holder.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time. The listener indexes its own list with
                // it.
                itemClickListener.onItemClick(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards against the null that setItems can store.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<DataRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private static class VHItem extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView avatar;
        public TextView title;

        public VHItem(View view) {
            super(view);
            this.listView = view;
            this.avatar = (ImageView) view.findViewById(R.id.avatar);
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }
}
