// Stand-in for tablefixheaders' BaseTableAdapter: what TableFixHeaders asks for each cell. Row -1 is the header row, column -1 the fixed column.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * There is no notifyDataSetChanged here, so changed data shows only after setAdapter is called
 * again; the library's adapter has it.
 */
public abstract class BaseTableAdapter {
	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	public abstract int getWidth(int column);

	public abstract int getHeight(int row);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();
}
