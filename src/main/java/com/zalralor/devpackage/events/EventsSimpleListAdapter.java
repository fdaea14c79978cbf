/*
 * Binds a flat list of tour rows to tour_item_row views. On each bind, the K_SHOWS_CELL_STYLE
 * config value picks one of two layouts. One is an image cell that loads the full-size image with
 * Glide and shows a date range. The other is a calendar cell that shows month and day taken from
 * K_WHEN. A title, when present, takes the headline, and city, state and venue move to the second
 * line. A tap reports the row's position to the ItemClickListener, and setItems swaps in a new
 * list and rebinds everything.
 */
package com.zalralor.devpackage.events;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EventsSimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by reference in setItems, not copied; it starts empty so getItemCount is 0 before
     * the first setItems.
     */
    private List<DataRow> items = new ArrayList<>();

    private ItemClickListener itemClickListener;

    /**
     * The position is an index into the list last passed to setItems.
     */
    public interface ItemClickListener {
        void showTourDetail(int position);
    }

    public EventsSimpleListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Views are looked up once per holder; the day color is fixed here because it does not vary by
     * row.
     */
    private static class VHItem extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView imageDate;
        public RelativeLayout layoutDate;
        public TextView month, day;
        public TextView location;
        public TextView venue;
        public TextView longDate;

        public VHItem(View view) {
            super(view);
            this.listView = view;
            imageDate = (ImageView) view.findViewById(R.id.image_tour);
            layoutDate = (RelativeLayout) view.findViewById(R.id.calendar_control_wrapper);
            month = (TextView) view.findViewById(R.id.event_month);
            day = (TextView) view.findViewById(R.id.event_day);
            day.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            location = (TextView) view.findViewById(R.id.location);
            venue = (TextView) view.findViewById(R.id.venue);
            longDate = (TextView) view.findViewById(R.id.long_date);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_item_row, parent, false);
        // The row is laid out to match the parent's full width.
        ViewBuilder.listViewRow(v, ListView.LayoutParams.MATCH_PARENT);
        v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataRow row = getItem(position);
        VHItem vholder = (VHItem)holder;

        // The config is compared on every bind, so a change in style shows on rows bound after it.
        boolean showTourImage = Utils.isEqual(App.get().getString(R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL),
                ConfigManager.get().getValue(R.string.K_SHOWS_CELL_STYLE));

        // Computed for every row but used only by the calendar layout's date line.
        String time = EventModel.getShowtime(row);

        if (showTourImage) {
            vholder.imageDate.setVisibility(View.VISIBLE);
            vholder.layoutDate.setVisibility(View.GONE);

            String imageUrl = row.getValue(R.string.K_FULLSIZE);
            // skipMemoryCache with DiskCacheStrategy.ALL keeps images on disk only; a failed load
            // shows the placeholder.
            Glide.with(vholder.imageDate.getContext())
                    .load(imageUrl)
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(vholder.imageDate);
            String startDate = row.getValue(R.string.K_TIMESTAMP);
            String endDate = row.getValue(R.string.K_END);
            String timezone = row.getValue(R.string.K_TIMEZONE);

            // Java's TimeZone.getTimeZone returns GMT for an id it does not know, so the suffix
            // then reads "GMT".
            TimeZone timeZone = TimeZone.getTimeZone(row.getValue(R.string.K_TIMEZONE));

            // The line is the formatted start–end range, a space, then the zone's short
            // standard-time name.
            CharSequence posted = DateUtil.getDateRangeList(startDate , endDate, timezone) + " " + timeZone.getDisplayName(false, TimeZone.SHORT);
            vholder.longDate.setText(posted);
        } else {
            vholder.imageDate.setVisibility(View.GONE);
            vholder.layoutDate.setVisibility(View.VISIBLE);
            String date = row.getValue(R.string.K_WHEN);
            if(!Utils.isEmpty(date)) {
                // If K_WHEN is "Jun 14", the month shows "JUN" and the day shows "14"; a single
                // word fills only the month.
                String[] parts = date.split(" ");
                if (parts.length >= 1) {
                    vholder.month.setText(parts[0].toUpperCase());
                    vholder.month.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                }
                if (parts.length >= 2) {
                    vholder.day.setText(parts[1]);
                }
            }
            TimeZone timeZone = TimeZone.getTimeZone((row.getValue(R.string.K_TIMEZONE)));
            // The showtime is followed by the short zone name, in the same way as in the image
            // layout.
            vholder.longDate.setText(Strings.build(new String[] {time}) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));
        }

        vholder.location.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
        // With no title, the city/state line is the headline and the venue line shows only when a
        // venue exists. With a title, "city, state, venue" goes into the venue line, and that
        // line is made visible.
        if(TextUtils.isEmpty(row.getValue(R.string.K_TITLE))) {
            // City "Austin" with state "TX" gives "Austin, TX"; with no state it stays "Austin".
            String loc = Strings.build(new String[]{row.getValue(R.string.K_CITY)});

            String state = row.getValue(R.string.K_STATE);
            if (!Utils.isEmpty(state)) {
                loc = Strings.build(new String[]{loc, ", ", state});
            }
            vholder.location.setText(loc);
            String venue = row.getValue(R.string.K_VENUE);
            if (!Utils.isEmpty(venue)) {
                ViewBuilder.infoText(vholder.venue, venue, false);
                vholder.venue.setVisibility(View.VISIBLE);
                vholder.venue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            } else {
                vholder.venue.setVisibility(View.GONE);
            }
        } else {
            vholder.location.setText(row.getValue(R.string.K_TITLE));
            String loc = Strings.build(new String[]{row.getValue(R.string.K_CITY)});

            String state = row.getValue(R.string.K_STATE);
            if (!Utils.isEmpty(state)) {
                loc = Strings.build(new String[]{loc, ", ", state});
            }

            // With a title, the venue is added as well: "Austin, TX, Main Hall" goes on the venue
            // line.
            String venue = row.getValue(R.string.K_VENUE);
            if (!Utils.isEmpty(venue)) {
                loc = Strings.build(new String[]{loc, ", ", venue});
            }
            ViewBuilder.infoText(vholder.venue, loc, false);
            vholder.venue.setVisibility(View.VISIBLE);
        }

        vholder.longDate.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));


        // The listener is rebuilt on each bind and captures that bind's position.
        vholder.listView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.showTourDetail(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards against setItems having been given null.
        return items == null ? 0 : items.size();
    }

    /**
     * The caller's list is kept as is, and later changes to it reach the adapter only after
     * another notify call.
     */
    public void setItems(List<DataRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
