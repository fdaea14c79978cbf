/*
 * Feeds a RecyclerView with session rows grouped by day under sticky date headers. Each DayEvents
 * in items carries getPositionLimitInGroup, the exclusive end of that group within one flat
 * position range. getGroupByPosition maps a flat position to its group, and the child, header, id
 * and count methods all derive from those limits. Row clicks go to the OnChildClickInterface given
 * at construction.
 */
package com.zalralor.devpackage.events;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

public class EventsSessionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private OnChildClickInterface onChildClickInterface;

    interface OnChildClickInterface {
        void onChildClick(DataRow row);
    }

    /**
     * Expected in order of increasing position limits, the last equal to the total row count;
     * getGroupByPosition scans it front to back.
     */
    protected ArrayList<DayEvents> items;

    public EventsSessionsListAdapter(OnChildClickInterface childClickInterface) {
        onChildClickInterface = childClickInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_list_group_item_row, parent, false);

        ViewBuilder.backgroundStyle(view);
        DateViewHolder holder = new DateViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sessions_item_row, parent, false);

        ViewBuilder.listViewRow(view, -1);
        EventViewHolder holder = new EventViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is the flat index across all groups.
        final DataRow row = getChildDataRow(position);
        if (row != null) {
            EventViewHolder rowHolder = (EventViewHolder) holder;

            // TimeZone.getTimeZone gives GMT for an unknown ID; the short, non-daylight name is
            // appended to the show time.
            TimeZone timeZone = TimeZone.getTimeZone(row.getValue(R.string.K_TIMEZONE));
            rowHolder.text.setText(EventModel.getShowtime(row) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));
            rowHolder.text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

            // Falls back to the city when the title is empty.
            rowHolder.subText.setText(TextUtils.isEmpty(row.getValue(R.string.K_TITLE)) ? row.getValue(R.string.K_CITY) :row.getValue(R.string.K_TITLE));
            rowHolder.subText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));


            rowHolder.listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChildClickInterface.onChildClick(row);
                }
            });
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DataRow row = getParentDataRow(position);
        if (row != null) {
            DateViewHolder rowHolder = (DateViewHolder) holder;

            // date title of the group
            String dateTitle = row.getValue(R.string.K_LONGDATE);
            if (!Utils.isEmpty(dateTitle)) {
                rowHolder.text.setText(dateTitle);
            }

            // No divider above the first group's header.
            rowHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public DataRow getChildDataRow (int position) {
        DayEvents eventsGroup = getGroupByPosition(position);
        // Limit minus group size is the group's first flat position. Example: groups of 3 and 2
        // have limits 3 and 5; position 4 falls in the second group, which starts at 5 - 2 = 3, so
        // index 1 is returned.
        int pos = position - (eventsGroup.getPositionLimitInGroup() - eventsGroup.getEvents().size());
        return eventsGroup.getEvents().get(pos);
    }

    public DataRow getParentDataRow (int position) {
        DayEvents eventsGroup = getGroupByPosition(position);
        // The header is drawn from the group's first event, so its date stands for the whole
        // group.
        return eventsGroup.getEvents().get(0);
    }

    // Returns the header id for the item at the given position.
    @Override
    public long getHeaderId(int position) {
        // A group's limit serves as its header id, distinct per group while limits strictly
        // increase; every row in a group shares it, which places them under one header.
        return getGroupByPosition(position).getPositionLimitInGroup();
    }

    public DayEvents getGroupByPosition(int position) {
        for (DayEvents group : items) {
            // The first group whose limit exceeds the position wins; a position at or past the
            // last limit yields null.
            if (position < group.getPositionLimitInGroup()) {
                return group;
            }
        }

        return null;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(ArrayList<DayEvents> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The last group's limit is the total row count; a null or empty list gives zero.
        return (items == null || items.size() == 0) ? 0
                : items.get(items.size() - 1).getPositionLimitInGroup();
    }


    class EventViewHolder extends RecyclerView.ViewHolder {
        public View listView;
        public TextView text;
        public TextView subText;

        public EventViewHolder(View view) {
            super(view);
            listView = view;
			text = (TextView) view.findViewById(R.id.time);
			subText = (TextView) view.findViewById(R.id.subtext);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        public View listView;
        public ImageView divider;
        public TextView text;

        public DateViewHolder(View view) {
            super(view);
            listView = view;
			divider = (ImageView) view.findViewById(R.id.divider);
            text = (TextView) view.findViewById(R.id.date_text);

            // Header text is styled once, when the holder is created, at size 14.
            ViewBuilder.newsTitleText(text, "");
            text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

            text.setTextSize(14f);

            ViewBuilder.sectionDelimiter(divider);
        }
    }
}
