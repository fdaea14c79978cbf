/*
 * RecyclerView adapter that shows a selectable friend list, with a round avatar and a name per
 * row, and collects the checked rows in invites. Select-all is kept as a flag plus a full copy of
 * items in invites. Any single checkbox change clears the flag but keeps that copy, so unticking
 * one row leaves the rest selected. setItems replaces the list without touching invites, so
 * selections from an earlier list stay until setSelectAllMode is called.
 */
package com.zalralor.devpackage.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontCheckBox;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final String TAG = FriendsInviteListAdapter.class.getName();
    protected Context context;
    /**
     * When true, every row binds as checked regardless of invites.
     */
    private boolean selectAllMode = false;
    /**
     * Matched with contains and remove, so DataRow equality decides which rows count as selected;
     * getInvites returns this same list.
     */
    private List<DataRow> invites = new ArrayList<>();
    private List<DataRow> items = new ArrayList<>();

    public FriendsInviteListAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_invite_friends_item, parent, false);
        ViewBuilder.listViewRow(layoutView, -1);
        return new VHItem(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, int position)
    {
        final DataRow dataItem = getItem(position);
        final VHItem holder = (VHItem)holder2;
        // The listener is removed before setChecked so restoring a recycled row's state does not
        // fire the previous row's listener and change invites.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(selectAllMode || invites.contains(dataItem));
        ViewBuilder.fontCheckbox(holder.select);
        holder.select.setEnabled(true);
        holder.listView.setClickable(true);
        holder.listView.setFocusable(true);
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A manual change ends select-all mode; invites already holds all items from
                // setSelectAllMode, so only this row is added or removed.
                selectAllMode = false;
                // The contains checks keep each row in invites at most once.
                if (isChecked && !invites.contains(dataItem)) {
                    invites.add(dataItem);
                } else if (!isChecked && invites.contains(dataItem)) {
                    invites.remove(dataItem);
                }
            }
        });
        // A tap anywhere on the row clicks its checkbox, which toggles it and runs the listener
        // above; any exception while doing so is only logged.
        holder.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean cur = holder.select.isChecked();
                    CheckBox cb = (CheckBox)v.findViewById(R.id.friend_checkbox);
                    cb.setSelected(!cur);
                    cb.performClick();
                } catch (Exception e) {
                    L.i(TAG, "issue accessing checkbox in friends invite list", e);
                }
            }
        });

        String imageUrl = dataItem.getValue("profile_image_url");

        if(!Utils.isEmpty(imageUrl)){
            // Loads the image as a center-cropped bitmap cached on disk, and setResource swaps in
            // a circular drawable; a failed load shows the rounded error bitmap.
            Glide.with(holder.avatar.getContext()).load(imageUrl).asBitmap()
                    .centerCrop().skipMemoryCache(false).error(Utils.getRoundedErrorBitmap(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(holder.avatar){
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.avatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            holder.avatar.setVisibility(View.VISIBLE);
        }else{
            // Rows without an image URL hide the avatar instead of showing whatever a recycled row
            // left there.
            holder.avatar.setVisibility(View.GONE);
        }

        ViewBuilder.contentTitleText(holder.title, dataItem.getValue("name"));
    }

    private DataRow getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // items can be null after setItems(null), and the count then reads zero.
        return items==null?0:items.size();
    }

    public void setItems(List<DataRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * true copies every current item into invites and false empties it; rows are not rebound here,
     * so visible checkboxes change only on their next bind.
     */
    public void setSelectAllMode(boolean state) {
        selectAllMode = state;
        if (state) {
            invites.clear();
            invites.addAll(items);
        } else {
            invites.clear();
        }
    }

    public List<DataRow> getInvites() {
        return invites;
    }

    /**
     * Looks up the row's views once per holder; the checkbox view must be a FontCheckBox or the
     * cast fails.
     */
    private static class VHItem extends RecyclerView.ViewHolder
    {
        public View listView;
        public FontCheckBox select;
        public ImageView avatar;
        public TextView title;

        public VHItem(View view)
        {
            super(view);
            listView = view;
            select = (FontCheckBox)view.findViewById(R.id.friend_checkbox);
            avatar = (ImageView)view.findViewById(R.id.avatar);
            title = (TextView)view.findViewById(R.id.title);
        }
    }
}
