package com.zalralor.devpackage.rover;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;

import java.util.List;

import io.rover.Rover;
import io.rover.model.Message;

/**
 * The Rover inbox: one row per message, its title, bold while unread. The inbox is reloaded each
 * time the screen starts.
 */
public class MessageFragment extends Fragment implements Rover.OnInboxReloadListener {

	private ListView list;
	private View progress, emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rover_messages, container, false);
		ViewBuilder.backgroundStyle(view);
		list = (ListView) view.findViewById(android.R.id.list);
		progress = view.findViewById(R.id.progress_component_large);
		emptyText = view.findViewById(R.id.empty_text);
		ViewBuilder.subtitleText((TextView) emptyText, getString(R.string.no_messages));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The inbox reloads on every start, so messages read elsewhere show as read on return.
		Rover.reloadInbox(this);
	}

	@Override
	public void onSuccess(List<Message> messages) {
		// The reply can arrive after the view is gone. The view fields would then be stale, so
		// nothing is updated.
		if (getView() == null)
			return;
		progress.setVisibility(View.GONE);
		emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		// Each reply installs a fresh adapter, which replaces the earlier rows.
		list.setAdapter(new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_1, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				Message message = getItem(position);
				ViewBuilder.contentTitleText(row, message.getTitle());
				// Rows are recycled, so the typeface is set both ways. Otherwise a reused bold row
				// would stay bold.
				row.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
				return row;
			}
		});
	}

	@Override
	public void onFailure() {
		if (getView() == null)
			return;
		progress.setVisibility(View.GONE);
		// On failure the "no messages" text shows, and the list keeps any earlier rows.
		emptyText.setVisibility(View.VISIBLE);
	}
}
