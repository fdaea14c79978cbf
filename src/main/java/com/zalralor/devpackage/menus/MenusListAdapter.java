/*
 * Binds menu section rows into a RecyclerView. Each row shows a title, an optional subtitle, and
 * no image. Tapping a row with a non-empty guid opens MenusDetailActivity with that guid and the
 * row title; tapping a row without one shows a "no preview" toast. setItems replaces the rows in
 * the list the adapter was constructed with and triggers a full rebind.
 */
package com.zalralor.devpackage.menus;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

public class MenusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DataRow> items = new ArrayList<>();
    private Activity activity;

    /**
     * The caller's list is stored as it is, not copied, so the adapter and the caller share the
     * same ArrayList until the caller reassigns its field.
     */
    public MenusListAdapter(ArrayList<DataRow> collection, Activity pActivity) {
        items = collection;
        activity = pActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendee_list_item, parent, false);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataRow row = getItem(position);
        final VHItem viewHolder = ((VHItem) holder);
        // Applies the shared row styling to the recycled item view, with -1 as the second
        // argument.
        ViewBuilder.listViewRow(viewHolder.view, -1);

        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is looked up again at click time using the position captured at bind
                // time.
                DataRow row = items.get(position);
                String val = row.getValue(MenusModel.GUID);
                // The GUID decides navigation. An empty value gives a toast instead of an intent,
                // with 0 passed as the second argument of makeText.
                if (!Utils.isEmpty(val)) {
                    Intent detailIntent = new Intent(App.get(), MenusDetailActivity.class);
                    detailIntent.putExtra("guid", val);
                    detailIntent.putExtra("title", row.getValue(MenusModel.TITLE));
                    activity.startActivity(detailIntent);
                } else {
                    MoroToast.makeText(R.string.no_preview_available, 0);
                }
            }
        });

        ViewBuilder.contentTitleText(viewHolder.titleTv, row.getValue(MenusModel.TITLE));
        String company = row.getValue(MenusModel.SUBTITLE);
        // The visibility is set in both branches because views are recycled. A row without a
        // subtitle would otherwise keep the VISIBLE state of an earlier row.
        if (Utils.isEmpty(company)) {
            viewHolder.subTitleTv.setVisibility(View.GONE);
        } else {
            viewHolder.subTitleTv.setVisibility(View.VISIBLE);
            ViewBuilder.subtitleText(viewHolder.subTitleTv, company);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<? extends DataRow> collection) {
        // A null collection is ignored and the current rows stay as they are.
        if (collection != null) {
            // The copy is taken before clear, so passing the adapter's own list (or the list it
            // shares) does not wipe the rows before they are re-added.
            ArrayList<DataRow> copy = new ArrayList<>(collection);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public DataRow getItem(int position) {
        return items.get(position);
    }

    public class VHItem extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleTv;
        public final TextView subTitleTv;

        public VHItem(View view) {
            super(view);
            this.view = view;
            titleTv = (TextView) view.findViewById(R.id.title);
            subTitleTv = (TextView) view.findViewById(R.id.sub_title);
            // The layout's image view is hidden for every row, since menu sections show only text.
            view.findViewById(R.id.image).setVisibility(View.GONE);
        }
    }

}
