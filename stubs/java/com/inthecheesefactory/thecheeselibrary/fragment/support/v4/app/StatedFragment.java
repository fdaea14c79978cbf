// Stand-in for thecheeselibrary's StatedFragment: a support Fragment that takes activity results from ActivityResultBus while started; its own startActivityForResult asks through the activity with the request code unchanged, so the result comes back by the bus to it, also when it starts again after the result came.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;

import java.util.HashSet;
import java.util.Set;

public class StatedFragment extends Fragment {
	private final Set<Integer> asked = new HashSet<>();

	@Override
	public void onStart() {
		super.onStart();
		ActivityResultBus.getInstance().register(this);
	}

	@Override
	public void onStop() {
		ActivityResultBus.getInstance().unregister(this);
		super.onStop();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		asked.add(requestCode);
		ActivityResultBus.getInstance().expect(this);
		getActivity().startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroy() {
		ActivityResultBus.getInstance().forget(this);
		super.onDestroy();
	}

	/** Whether this fragment waits for the result with this request code. */
	public boolean asks(int requestCode) {
		return asked.contains(requestCode);
	}

	/** Whether this fragment asked for the result with this request code; the answer counts once. */
	public boolean takeRequest(int requestCode) {
		return asked.remove(requestCode);
	}
}
