/*
 * Fragment form of the text screen. newInstance stores the text in the arguments bundle, and
 * onCreateView reads it back and renders it with ViewBuilder.titleText on a themed background.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

public class BaseTextFragment extends Fragment {

	public static final String DATA = "data";

	public static BaseTextFragment newInstance(String data) {
		Bundle bundle = new Bundle();
		bundle.putString(DATA, data);

		BaseTextFragment fragment = new BaseTextFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_text, container, false);
		v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		TextView tv = (TextView) v.findViewById(R.id.text);
		// getArguments() is read without a null check, so the fragment must be created through
		// newInstance.
		ViewBuilder.titleText(tv, getArguments().getString(DATA));

		return v;
	}

}
