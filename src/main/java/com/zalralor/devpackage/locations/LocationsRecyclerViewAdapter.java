/*
 * Binds location rows to a two-line list item. Each item shows an icon that Glide loads from the
 * row's icon URL, the name as its title, and an address line built by buildLocationsAddress as its
 * subtitle. Tapping a row opens LocationsDetailActivity with the row's ID as the "guid" extra. The
 * hosting Activity is held only through a WeakReference, so image loading and navigation are
 * skipped once that Activity has been collected.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationsRecyclerViewAdapter
        extends RecyclerView.Adapter<LocationsRecyclerViewAdapter.ViewHolder> {

    private WeakReference<Activity> activityWeakReference;


    private List<DataRow> items = new ArrayList<>();

    /**
     * Replaces the contents of the internal list rather than the reference, so later changes to
     * the caller's list do not reach the adapter. No notify call is made here, so the caller must
     * tell the RecyclerView that the data changed.
     */
    public void setItems(List<DataRow> items) {
        this.items.clear();
        this.items.addAll(items);

    }

    public LocationsRecyclerViewAdapter(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        this.items = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.two_lines_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final DataRow row = items.get(position);

        // Glide is given the Activity, so the request follows that Activity's lifecycle.
        // skipMemoryCache together with DiskCacheStrategy.ALL keeps icons on disk only, and the
        // placeholder from Utils is shown when loading fails.
        final String imgUrl = row.getValue(LocationsModel.ICON_IMGURL);

        if (activityWeakReference.get() != null)
            Glide.with(activityWeakReference.get())
                    .load(imgUrl)
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatar);

        ViewBuilder.contentTitleText(holder.title, row.getValue(LocationsModel.NAME));
        final String subText = buildLocationsAddress(row);
        // The subtitle is both hidden and re-shown here because a recycled holder may still be
        // GONE from an earlier row that had no address.
        if (Utils.isEmpty(subText)) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            ViewBuilder.subtitleText(holder.subtitle, subText);
        }

        // A new listener is set on every bind, which replaces the one left by the holder's
        // previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.sub_title);
            avatar = (ImageView) itemView.findViewById(R.id.category_image);
        }
    }

    private void showPreview(int position) {
        DataRow row = items.get(position);
        // The intent is built with the application context from App.get(). It is started through
        // the Activity, so no new-task flag is needed.
        Intent nextActivity = new Intent(App.get(), LocationsDetailActivity.class);
        nextActivity.putExtra("guid", row.getValue(LocationsModel.ID));

        if (activityWeakReference.get() != null) {
            activityWeakReference.get().startActivity(nextActivity);
        }
    }

    /**
     * Joins address, city, state and postal code, in that order, with ", " and skips any part that
     * is empty after trimming. For example, "1 Main St", "", "CA" and "90001" give "1 Main St, CA,
     * 90001". Because trim is called on each getValue result, every one of those values must be
     * non-null.
     */
    public String buildLocationsAddress(DataRow row) {
        StringBuilder sb = new StringBuilder("");
        // Address, City, State, Postal Code

        String address = row.getValue(LocationsModel.ADDRESS).trim();
        if (!Utils.isEmpty(address)) {
            sb.append(address);
            sb.append(",").append(" ");
        }

        String city = row.getValue(LocationsModel.CITY).trim();
        if (!Utils.isEmpty(city)) {
            sb.append(city);
            sb.append(",").append(" ");
        }

        String state = row.getValue(LocationsModel.STATE).trim();
        if (!Utils.isEmpty(state)) {
            sb.append(state);
            sb.append(",").append(" ");
        }

        String postalCode = row.getValue(LocationsModel.POSTAL_CODE).trim();
        if (!Utils.isEmpty(postalCode)) {
            sb.append(postalCode);
            sb.append(",").append(" ");
        }

        // Every appended part leaves a trailing ", ", so the last two characters are cut. Any
        // non-empty part makes the length at least 3. With no parts the builder is empty and
        // nothing is removed.
        int subTitleLength = sb.length();
        if (subTitleLength > 2) {
            sb.replace(subTitleLength - 2, subTitleLength, "");
        }
        return sb.toString();
    }

}
