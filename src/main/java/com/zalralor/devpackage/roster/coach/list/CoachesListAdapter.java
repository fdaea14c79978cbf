/*
 * RecyclerView adapter that shows coaches as rows with a photo, full name and role. There is a
 * single view type, so every holder is a VHItem. setItems swaps in a new list and redraws. A tap
 * on a row passes that row's coach to the ItemClickListener given at construction.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Coach;
import com.zalralor.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class CoachesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so the item count is zero before setItems is called.
     */
    private List<Coach> items = new ArrayList<>();

    private CoachesListAdapter.ItemClickListener itemClickListener;

    public CoachesListAdapter(CoachesListAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_staff, parent, false);
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Coach item = getItem(position);
        // The cast holds because onCreateViewHolder only ever creates VHItem.
        VHItem viewHolder = (VHItem) holder;
        String imageUrl = item.getImage();
        Glide.with(viewHolder.mImage.getContext())
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.mImage);

        // For example, first name "Ann" and last name "Roe" give "Ann Roe", joined with one space.
        String fullname = item.getFirstName() + " " + item.getLastName();
        viewHolder.mTextName.setText(fullname);
        viewHolder.mTextPosition.setText(item.getRole());
        // The listener is reassigned on every bind, so a recycled row always reports the coach it
        // currently shows.
        viewHolder.mListItem.setOnClickListener(view -> itemClickListener.viewCoach(item));
    }

    private Coach getItem(int positon) {
        return items.get(positon);
    }

    @Override
    public int getItemCount() {
        // The null check covers a list set to null through setItems.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so clearItems later empties that same
     * list.
     */
    public void setItems(List<Coach> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place and then redraws, giving zero rows.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_item)
        LinearLayout mListItem;
        @BindView(R.id.image)
        ImageView mImage;
        @BindView(R.id.text_name)
        StyledTextView mTextName;
        @BindView(R.id.text_position)
        StyledTextView mTextPosition;

        public VHItem(View itemView) {
            super(itemView);
            // Views are bound after super(itemView) so the holder already owns the row view.
            ButterKnife.bind(this, itemView);
        }
    }


    public interface ItemClickListener {
        void viewCoach(Coach item);
    }
}
