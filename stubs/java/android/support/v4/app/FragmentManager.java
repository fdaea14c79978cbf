// Stands in for the support library's FragmentManager: keeps the added fragments and back stack and moves each fragment to its host's state, synchronously.
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager implements LayoutInflater.Factory2 {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	final FragmentActivity mHost;
	final Fragment mParent;
	int mState = Fragment.INITIALIZING;
	final ArrayList<Fragment> mAdded = new ArrayList<>();
	final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();

	FragmentManager(FragmentActivity host, Fragment parent) {
		mHost = host;
		mParent = parent;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public boolean executePendingTransactions() {
		// Commits run at once in this stub, so nothing is ever pending. The library runs queued
		// transactions and returns whether any ran.
		return false;
	}

	public Fragment findFragmentById(int id) {
		for (int i = mAdded.size() - 1; i >= 0; i--) {
			Fragment f = mAdded.get(i);
			if (f.mFragmentId == id) {
				return f;
			}
		}
		return null;
	}

	public Fragment findFragmentByTag(String tag) {
		for (int i = mAdded.size() - 1; i >= 0; i--) {
			Fragment f = mAdded.get(i);
			if (tag != null && tag.equals(f.mTag)) {
				return f;
			}
		}
		return null;
	}

	public int getBackStackEntryCount() {
		return mBackStack.size();
	}

	public void popBackStack() {
		// This stub pops at once. The library only queues the pop.
		popBackStackImmediate();
	}

	public boolean popBackStackImmediate() {
		if (mBackStack.isEmpty()) {
			return false;
		}
		mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
		return true;
	}

	void addFragment(Fragment f) {
		if (!mAdded.contains(f)) {
			mAdded.add(f);
		}
		f.mAdded = true;
		f.mRemoving = false;
		moveToState(f, mState);
	}

	void removeFragment(Fragment f) {
		mAdded.remove(f);
		f.mAdded = false;
		f.mRemoving = true;
		moveToState(f, f.mBackStackNesting > 0 ? Fragment.CREATED : Fragment.INITIALIZING);
	}

	void detachFragment(Fragment f) {
		f.mDetached = true;
		moveToState(f, Math.min(mState, Fragment.CREATED));
	}

	void attachFragment(Fragment f) {
		f.mDetached = false;
		if (!mAdded.contains(f)) {
			mAdded.add(f);
			f.mAdded = true;
		}
		moveToState(f, mState);
	}

	void dispatch(int state) {
		mState = state;
		for (Fragment f : new ArrayList<>(mAdded)) {
			moveToState(f, state);
		}
	}

	private ViewGroup findContainer(int id) {
		View v = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(id) : null) : mHost.findViewById(id);
		return v instanceof ViewGroup ? (ViewGroup) v : null;
	}

	/**
	 * Callbacks always get a null savedInstanceState, since this stub saves no fragment state.
	 */
	void moveToState(Fragment f, int newState) {
		if ((!f.mAdded || f.mDetached) && newState > Fragment.CREATED) {
			newState = Fragment.CREATED;
		}
		if (f.mState < newState) {
			if (f.mState == Fragment.INITIALIZING) {
				f.mHost = mHost;
				f.mFragmentManager = this;
				f.mParentFragment = mParent;
				f.onAttach((Context) mHost);
				f.onCreate(null);
				f.mState = Fragment.CREATED;
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.CREATED);
				}
				if (f.mFromLayout) {
					f.performCreateView(null);
					if (f.mView != null) {
						f.onViewCreated(f.mView, null);
					}
				}
			}
			if (f.mState == Fragment.CREATED && newState > Fragment.CREATED) {
				if (!f.mFromLayout) {
					ViewGroup container = f.mContainer != null ? f.mContainer : (f.mContainerId != 0 ? findContainer(f.mContainerId) : null);
					if (f.mContainerId != 0 && container == null) {
						throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
					}
					f.performCreateView(container);
					if (f.mView != null) {
						if (container != null) {
							container.addView(f.mView);
						}
						f.onViewCreated(f.mView, null);
					}
				}
				f.onActivityCreated(null);
				f.mState = Fragment.ACTIVITY_CREATED;
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.ACTIVITY_CREATED);
				}
			}
			if (f.mState == Fragment.ACTIVITY_CREATED && newState > Fragment.ACTIVITY_CREATED) {
				f.onStart();
				f.mState = Fragment.STARTED;
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.STARTED);
				}
			}
			if (f.mState == Fragment.STARTED && newState > Fragment.STARTED) {
				f.onResume();
				f.mState = Fragment.RESUMED;
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.RESUMED);
				}
			}
		} else {
			if (f.mState == Fragment.RESUMED && newState < Fragment.RESUMED) {
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.STARTED);
				}
				f.onPause();
				f.mState = Fragment.STARTED;
			}
			if (f.mState == Fragment.STARTED && newState < Fragment.STARTED) {
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.ACTIVITY_CREATED);
				}
				f.onStop();
				f.mState = Fragment.ACTIVITY_CREATED;
			}
			if (f.mState == Fragment.ACTIVITY_CREATED && newState < Fragment.ACTIVITY_CREATED) {
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.CREATED);
				}
				f.onDestroyView();
				if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
					((ViewGroup) f.mView.getParent()).removeView(f.mView);
				}
				f.mView = null;
				f.mContainer = null;
				f.mState = Fragment.CREATED;
			}
			if (f.mState == Fragment.CREATED && newState < Fragment.CREATED) {
				if (f.mChildFragmentManager != null) {
					f.mChildFragmentManager.dispatch(Fragment.INITIALIZING);
				}
				f.onDestroy();
				f.onDetach();
				f.mState = Fragment.INITIALIZING;
				f.mChildFragmentManager = null;
				f.mHost = null;
				f.mParentFragment = null;
				f.mFragmentManager = null;
			}
		}
	}

	/** Inflates a layout's fragment tag naming a support Fragment class; other tags are left to the next factory. */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (!"fragment".equals(name)) {
			return null;
		}
		String fname = attrs.getAttributeValue(null, "class");
		if (fname == null) {
			fname = attrs.getAttributeValue(ANDROID_NS, "name");
		}
		try {
			if (fname == null || !Fragment.class.isAssignableFrom(context.getClassLoader().loadClass(fname))) {
				return null;
			}
		} catch (ClassNotFoundException e) {
			return null;
		}
		int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
		String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
		Fragment f = id != View.NO_ID ? findFragmentById(id) : null;
		if (f == null && tag != null) {
			f = findFragmentByTag(tag);
		}
		if (f == null) {
			f = Fragment.instantiate(context, fname, null);
			f.mFromLayout = true;
			f.mFragmentId = id != View.NO_ID ? id : 0;
			f.mContainerId = parent != null ? parent.getId() : 0;
			f.mTag = tag;
			mAdded.add(f);
			f.mAdded = true;
			moveToState(f, Math.max(Fragment.CREATED, mState));
		}
		if (f.mView == null) {
			throw new IllegalStateException("Fragment " + fname + " did not create a view.");
		}
		if (id != View.NO_ID) {
			f.mView.setId(id);
		}
		if (f.mView.getTag() == null) {
			f.mView.setTag(tag);
		}
		return f.mView;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// This stub returns null even for fragment tags. The library passes this call to the
		// four-argument form with a null parent.
		return null;
	}
}
