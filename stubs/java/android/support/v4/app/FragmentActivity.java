// Stands in for the support library's FragmentActivity: an Activity whose FragmentManager follows its lifecycle and which routes fragments' activity results.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class FragmentActivity extends Activity {

	private final FragmentManager mFragments = new FragmentManager(this, null);
	private final SparseArray<Fragment> mResultFragments = new SparseArray<>();
	private int mNextResultIndex;

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored from savedInstanceState here, unlike the library.
		super.onCreate(savedInstanceState);
		mFragments.dispatch(Fragment.CREATED);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View v = mFragments.onCreateView(parent, name, context, attrs);
		return v != null ? v : super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mFragments.mState < Fragment.ACTIVITY_CREATED) {
			mFragments.dispatch(Fragment.ACTIVITY_CREATED);
		}
		mFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mFragments.dispatch(Fragment.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments.dispatch(Fragment.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFragments.dispatch(Fragment.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragments.dispatch(Fragment.INITIALIZING);
	}

	@Override
	public void onBackPressed() {
		if (!mFragments.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		return onRetainCustomNonConfigurationInstance();
	}

	public Object onRetainCustomNonConfigurationInstance() {
		return null;
	}

	public Object getLastCustomNonConfigurationInstance() {
		return getLastNonConfigurationInstance();
	}

	/** A fragment's request is sent with its index in the upper 16 bits so that the result goes back to it. */
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (requestCode == -1) {
			startActivityForResult(intent, -1);
			return;
		}
		// This stub silently drops any requestCode bits above the lower 16. The library throws
		// IllegalArgumentException for them.
		mNextResultIndex = mNextResultIndex % 0xfffe + 1;
		mResultFragments.put(mNextResultIndex, fragment);
		startActivityForResult(intent, (mNextResultIndex << 16) + (requestCode & 0xffff));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = requestCode >> 16;
		if (index != 0) {
			Fragment fragment = mResultFragments.get(index);
			mResultFragments.remove(index);
			if (fragment != null) {
				fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
