package com.zalralor.devpackage.attendees;

import android.support.v7.widget.RecyclerView;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of DataRows; subclasses create and bind the rows.
 */
public abstract class AttendeesAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	/**
	 * Private and final, so subclasses reach rows only through getItem and the two setters.
	 */
	private final ArrayList<DataRow> items = new ArrayList<DataRow>();

	/**
	 * Adds the rows, if any, and shows them.
	 */
	public void addAll(Collection<DataRow> rows) {
		// A null collection is ignored and causes no redraw.
		if (rows != null) {
			items.addAll(rows);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the rows and shows them.
	 */
	public void setItems(List<DataRow> rows) {
		// Passing null empties the list.
		items.clear();
		if (rows != null)
			items.addAll(rows);
		notifyDataSetChanged();
	}

	public DataRow getItem(int position) {
		// Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
