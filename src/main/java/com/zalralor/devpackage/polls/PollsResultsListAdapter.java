/*
 * A RecyclerView adapter for poll results. It shows a header at position 0 with a thank-you title
 * and the share message passed to the constructor. After the header comes one row per option, with
 * its label, a percentage text and a progress bar. Each row reads K_BODY and K_RESULTS_PERCENTAGE
 * from its DataRow, and the list index is the position minus one because the header takes the
 * first slot.
 */
package com.zalralor.devpackage.polls;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

class PollsResultsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = PollsResultsListAdapter.class.getName();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<DataRow> items;
    private String shareMessage;

    public PollsResultsListAdapter(List<DataRow> items, String shareMessage) {
        this.items = items;
        this.shareMessage = shareMessage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_result_row, parent, false);
                holder = new VHItem(v);
                break;
            case TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_message_header, parent, false);
                holder = new VHHeader(v);
                break;
            default:
                throw new RuntimeException("Could not inflate layout");
        }
        return holder;
    }

    /**
     * Dispatches on the holder class rather than the view type; the two checks are exclusive
     * because each holder comes from only one view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHItem) {
            VHItem holder = (VHItem) viewHolder;

            DataRow dataItem = getItem(position);
            int global = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR);
            holder.resultLabel.setText(dataItem.getValue(R.string.K_BODY));
            holder.resultLabel.setTextColor(global);

            // The same percentage string feeds both the text and the progress bar.
            String percentage = dataItem.getValue(R.string.K_RESULTS_PERCENTAGE);
            // With the pattern "%s%%" the escaped percent sign is appended, so "42" is shown as
            // "42%".
            holder.resultValue.setText(Strings.formatString(percentage, "%s%%", percentage));
            holder.resultValue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));

            // The percentage must be a whole-number string: Integer.valueOf throws
            // NumberFormatException for values such as "42.5" or null.
            holder.resultProgress.setProgress(Integer.valueOf(percentage));
        } else if (viewHolder instanceof VHHeader) {
            VHHeader holder = (VHHeader) viewHolder;
            // Header text is the same on every bind; only shareMessage comes from the caller.
            ViewBuilder.newsTitleText(holder.title, App.get().getString(R.string.thanks));
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL);

            ViewBuilder.infoText(holder.subTitle, shareMessage, false);
            holder.subTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            holder.subTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Shifts by one for the header: position 1 reads items.get(0), and position 0 never gets here
     * because it binds as a header.
     */
    private DataRow getItem(int position) {
        return items.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // Counts the header plus the options, so a null list shows only the header and getItem is
        // never called.
        return items == null ? 1 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * The header is fixed at position 0 whatever the list holds.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    public class VHItem extends RecyclerView.ViewHolder {
        public TextView resultLabel, resultValue;
        public PollResultsProgressView resultProgress;

        public VHItem(View view) {
            super(view);

            resultLabel = (TextView) view.findViewById(R.id.result_label);
            resultValue = (TextView) view.findViewById(R.id.result_value);
            resultProgress = (PollResultsProgressView) view.findViewById(R.id.progressBar);
        }
    }

    public class VHHeader extends RecyclerView.ViewHolder {
        public TextView title, subTitle;

        public VHHeader(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.poll_message_title);
            subTitle = (TextView) view.findViewById(R.id.poll_message_subtitle);
        }
    }
}
