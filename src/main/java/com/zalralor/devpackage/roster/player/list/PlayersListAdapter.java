/*
 * Shows players in a RecyclerView, one item_staff row each with photo, full name and role. Tapping
 * a row reports that player to the ItemClickListener given to the constructor. setItems replaces
 * the list and clearItems empties it, and both refresh the whole list.
 */
package com.zalralor.devpackage.roster.player.list;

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
import com.zalralor.model.client.Player;
import com.zalralor.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class PlayersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setItems keeps the passed list itself, not a copy, so clearItems empties that same list.
     */
    private List<Player> items = new ArrayList<>();
    private ItemClickListener itemClickListener;


    public PlayersListAdapter(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_staff, parent, false);
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Player player = getItem(position);
        VHItem vhItem = (VHItem) holder;

        String path = player.getImage();
        // Loads the image path as a center-cropped bitmap, with disk and memory caching. If the
        // load fails, the placeholder from Utils is shown.
        Glide.with(vhItem.mImage.getContext())
                .load(path)
                .asBitmap()
                .centerCrop()
                .error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vhItem.mImage);

        // First and last name are joined with one space.
        String name = player.getFirstName() + " " + player.getLastName();
        vhItem.mTextName.setText(name);
        vhItem.mTextPosition.setText(player.getRole());
        // The lambda captures this row's player, so a tap reports the player bound at this
        // position. Rebinding the holder replaces the listener.
        vhItem.mListItem.setOnClickListener(v -> itemClickListener.viewPlayer(player));
    }

    private Player getItem(int position) {
        return items.get(position);
    }


    @Override
    public int getItemCount() {
        // A list set to null counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Player> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * The holder binds its four views once, at construction, so onBindViewHolder can use them
     * directly.
     */
    class VHItem extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_item) LinearLayout mListItem;
        @BindView(R.id.image) ImageView mImage;
        @BindView(R.id.text_name) StyledTextView mTextName;
        @BindView(R.id.text_position) StyledTextView mTextPosition;

        public VHItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemClickListener {
        void viewPlayer(Player player);
    }
}
