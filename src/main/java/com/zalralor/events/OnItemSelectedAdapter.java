package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * A do-nothing listener; override only the callbacks you need.
 */
public class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {}

	@Override
	public void onNothingSelected( AdapterView<?> parent ) {}

}//class: OnItemSelectedAdapter
