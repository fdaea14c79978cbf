/*
 * A RecyclerView adapter that shows one row per poll option and a single submit-button footer
 * after them. Each item row wires its radio button to the caller's checked-change listener and
 * tags the button with the option's K_ID value, so that listener can tell which option changed.
 * Clicking anywhere on a row checks its button. The footer's enabled state comes from the
 * enableButton flag, which setSubmitButtonEnabled changes before rebinding every row. A null list
 * still yields the footer alone.
 */
package com.zalralor.devpackage.polls;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontRadioButton;

import java.util.List;

class PollsOptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = PollsOptionsListAdapter.class.getName();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<DataRow> items;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener submitAnswerClickListener;


    /**
     * Starts false, so the submit button is bound disabled until setSubmitButtonEnabled(true) is
     * called.
     */
    private boolean enableButton = false;

    public PollsOptionsListAdapter(List<DataRow> items, CompoundButton.OnCheckedChangeListener checkedChangeListener,
                                   View.OnClickListener submitAnswer) {
        this.items = items;
        this.checkedChangeListener = checkedChangeListener;
        this.submitAnswerClickListener = submitAnswer;
    }

    /**
     * Picks the layout by the type from getItemViewType, which only returns TYPE_FOOTER or
     * TYPE_ITEM, so the default branch is reached only for an unexpected type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_submit_button, parent, false);
                holder = new VHFooter(v);
                break;
            case TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_option_row, parent, false);
                holder = new VHItem(v);
                break;
            default:
                throw new RuntimeException("Could not inflate layout");
        }
        return holder;
    }

    /**
     * Item rows use the adapter position directly as the list index because the footer is last:
     * with 3 options, positions 0 to 2 map to items 0 to 2 and position 3 is the footer.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VHItem) {
            VHItem holder = (VHItem) viewHolder;

            DataRow dataItem = getItem(position);
            ViewBuilder.divider(holder.divider);
            holder.label.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
            holder.label.setText(dataItem.getValue(R.string.K_BODY));

            holder.fontButton.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
            // This id is what the row click handler in VHItem looks up, so a row click only finds
            // its button after the row has been bound here.
            holder.fontButton.setId(android.R.id.checkbox);
            holder.fontButton.setFocusable(false);
            holder.fontButton.setFocusableInTouchMode(false);
            // The option id travels on the button's tag, because checkedChangeListener receives
            // only the button and the new checked state.
            holder.fontButton.setTag(dataItem.getValue(R.string.K_ID));
        }
        if (viewHolder instanceof VHFooter) {
            VHFooter holder = (VHFooter) viewHolder;
            // The footer reads the flag on each bind, so a recycled footer picks up the current
            // state.
            if (enableButton) {
                ViewBuilder.enableButton(holder.button);
            } else {
                ViewBuilder.disableButton(holder.button);
            }
        }
    }

    /**
     * Setting the flag alone would not change an already-bound button; notifyDataSetChanged
     * rebinds every row, including the footer.
     */
    public void setSubmitButtonEnabled(boolean enable) {
        enableButton = enable;
        this.notifyDataSetChanged();
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer: 4 options give 5 positions, and a null list gives 1.
        return items == null ? 1 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // The footer sits just past the last option, or at position 0 when the list is null.
        return items == null ? position == 0 : position == items.size();
    }


    public class VHItem extends RecyclerView.ViewHolder {
        public TextView label;
        public FontRadioButton fontButton;
        public View divider;

        public VHItem(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.label);
            fontButton = (FontRadioButton) view.findViewById(R.id.compound_button);
            // The listener is attached once per holder, so recycled rows keep it without rebinding
            // it.
            fontButton.setOnCheckedChangeListener(checkedChangeListener);

            divider = view.findViewById(R.id.divider);

            // Clicking the row toggles its compound button
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompoundButton cb = (CompoundButton) v.findViewById(android.R.id.checkbox);
                    // A checked RadioButton stays checked and the row is only marked selected, so
                    // a row click never clears a radio choice. Any other checked compound button
                    // is unchecked. An unchecked button is always checked, which fires
                    // checkedChangeListener.
                    if (cb.isChecked()) {
                        if (cb instanceof RadioButton) {
                            v.setSelected(true);
                        } else {
                            cb.setChecked(false);
                        }
                    } else {
                        cb.setChecked(true);
                    }
                }
            });
        }
    }

    /**
     * The listener, style and caption are set once when the holder is created; only the enabled
     * state is applied in onBindViewHolder.
     */
    public class VHFooter extends RecyclerView.ViewHolder {
        public Button button;

        public VHFooter(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.submit_button);
            button.setOnClickListener(submitAnswerClickListener);
            ViewBuilder.buttonStyle(button, false);
            button.setText(App.get().getString(R.string.submit_response).toUpperCase());
        }
    }
}
