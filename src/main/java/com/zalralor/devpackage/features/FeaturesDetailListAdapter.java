/*
 * Binds feature category rows to title-only list items and launches each row's simple URL on tap.
 * It holds the very list it was constructed with; setItems empties and refills that list, then
 * notifies the RecyclerView.
 */
package com.zalralor.devpackage.features;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;

class FeaturesDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<DataRow> items = new ArrayList<>();
    private Activity activity;

    FeaturesDetailListAdapter(ArrayList<DataRow> collection, Activity hostActivity) {
        // Keeps the caller's list, not a copy, so changes the caller makes to it show up after the
        // next notify.
        items = collection;
        activity = hostActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_features_detail, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataRow row = getItem(position);

        VHItem rowHolder = (VHItem) holder;
        final View view = rowHolder.view;

        ViewBuilder.listViewRow(view, -1);
        // The name is read at bind time and passed to LaunchActionHelper as the label of the
        // launched action.
        final String name = row.getValue(R.string.K_NAME);

        view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATrackingHelper.trackFeaturesSelectItem();
                    // The row is looked up by the position captured when this holder was bound. A
                    // row without a simple URL does nothing.
                    DataRow item = items.get(position);
                    if (item.getValue(R.string.K_SIMPLE_URL) != null) {
                        String url = item.getValue(R.string.K_SIMPLE_URL);
                        new LaunchActionHelper(activity, url, AppSections.FEATURES_DETAIL, name).run();
                    }
                }
            }
        );

        ViewBuilder.contentTitleText(rowHolder.titleTv, name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<? extends DataRow> collection) {
        if (collection != null) {
            // Copies before clearing so that passing this adapter's own list still works. Clearing
            // first would empty the source too and leave nothing to add back. A null collection is
            // ignored.
            ArrayList<DataRow> copy = new ArrayList<>(collection);
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public DataRow getItem(int position) {
        return items.get(position);
    }

    private class VHItem extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView titleTv;

        private VHItem(View view) {
            super(view);
            this.view = view;
            titleTv = (TextView) view.findViewById(R.id.title);
        }
    }
}
