// Stands in for the support library's Fragment: a part of a screen whose lifecycle its FragmentManager drives after the host activity's.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	static final int INITIALIZING = 0;
	static final int CREATED = 1;
	static final int ACTIVITY_CREATED = 2;
	static final int STARTED = 3;
	static final int RESUMED = 4;

	int mState = INITIALIZING;
	FragmentActivity mHost;
	FragmentManager mFragmentManager;
	FragmentManager mChildFragmentManager;
	Fragment mParentFragment;
	Bundle mArguments;
	int mFragmentId;
	int mContainerId;
	String mTag;
	ViewGroup mContainer;
	View mView;
	boolean mAdded;
	boolean mDetached;
	boolean mRemoving;
	boolean mFromLayout;
	boolean mRetainInstance;
	int mBackStackNesting;

	public Fragment() {
	}

	public static Fragment instantiate(Context context, String fname, Bundle args) {
		try {
			Fragment f = (Fragment) context.getClassLoader().loadClass(fname).newInstance();
			if (args != null) {
				f.setArguments(args);
			}
			return f;
		} catch (Exception e) {
			throw new RuntimeException("Unable to instantiate fragment " + fname, e);
		}
	}

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public final FragmentActivity getActivity() {
		return mHost;
	}

	public Context getContext() {
		return mHost;
	}

	public final Resources getResources() {
		if (mHost == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to Activity");
		}
		return mHost.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public final FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public final FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(mHost, this);
			mChildFragmentManager.mState = mState;
		}
		return mChildFragmentManager;
	}

	public final Fragment getParentFragment() {
		return mParentFragment;
	}

	public View getView() {
		return mView;
	}

	public final int getId() {
		return mFragmentId;
	}

	public final String getTag() {
		return mTag;
	}

	public final boolean isAdded() {
		return mHost != null && mAdded;
	}

	public final boolean isDetached() {
		return mDetached;
	}

	public final boolean isRemoving() {
		return mRemoving;
	}

	public final boolean isResumed() {
		return mState >= RESUMED;
	}

	public final boolean isVisible() {
		return isAdded() && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
	}

	public void setRetainInstance(boolean retain) {
		mRetainInstance = retain;
	}

	public final boolean getRetainInstance() {
		return mRetainInstance;
	}

	/**
	 * This stub ignores the flag. The library records it, so the fragment's options menu callbacks
	 * then run.
	 */
	public void setHasOptionsMenu(boolean hasMenu) {
	}

	public void startActivity(Intent intent) {
		mHost.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		mHost.startActivityFromFragment(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	public void onAttach(Context context) {
		if (mHost != null) {
			onAttach((Activity) mHost);
		}
	}

	@Deprecated
	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	/**
	 * Nothing in this stub calls it, so no fragment state is saved, unlike the library.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	/** The inflater handed to onCreateView: the host's, with nested fragment tags going to the child manager. */
	LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = mHost.getLayoutInflater().cloneInContext(mHost);
		inflater.setFactory2(getChildFragmentManager());
		return inflater;
	}

	View performCreateView(ViewGroup container) {
		mContainer = container;
		mView = onCreateView(getLayoutInflater(null), container, null);
		return mView;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
				+ (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "") + (mTag != null ? " " + mTag : "") + "}";
	}
}
