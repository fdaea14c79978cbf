// Stands in for the support library's FragmentTransaction: add, replace, remove, attach and detach, run at commit, undone when popped from the back stack.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

	private static final int OP_ADD = 1;
	private static final int OP_REMOVE = 2;
	private static final int OP_ATTACH = 3;
	private static final int OP_DETACH = 4;

	private static class Op {
		final int cmd;
		final Fragment fragment;

		Op(int cmd, Fragment fragment) {
			this.cmd = cmd;
			this.fragment = fragment;
		}
	}

	private final FragmentManager mManager;
	private final ArrayList<Op> mOps = new ArrayList<>();
	private boolean mAddToBackStack;
	private boolean mCommitted;

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		return add(0, fragment, tag);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return add(containerViewId, fragment, null);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		fragment.mContainerId = containerViewId;
		fragment.mFragmentId = containerViewId;
		if (tag != null) {
			fragment.mTag = tag;
		}
		mOps.add(new Op(OP_ADD, fragment));
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return replace(containerViewId, fragment, null);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		for (Fragment old : mManager.mAdded) {
			// This stub accepts a zero containerViewId and then removes nothing. The library
			// throws IllegalArgumentException for it.
			if (old.mContainerId == containerViewId && old != fragment && containerViewId != 0) {
				mOps.add(new Op(OP_REMOVE, old));
			}
		}
		return add(containerViewId, fragment, tag);
	}

	public FragmentTransaction remove(Fragment fragment) {
		mOps.add(new Op(OP_REMOVE, fragment));
		return this;
	}

	public FragmentTransaction attach(Fragment fragment) {
		mOps.add(new Op(OP_ATTACH, fragment));
		return this;
	}

	public FragmentTransaction detach(Fragment fragment) {
		mOps.add(new Op(OP_DETACH, fragment));
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		mAddToBackStack = true;
		return this;
	}

	public int commit() {
		if (mCommitted) {
			throw new IllegalStateException("commit already called");
		}
		mCommitted = true;
		if (mAddToBackStack) {
			for (Op op : mOps) {
				op.fragment.mBackStackNesting++;
			}
			mManager.mBackStack.add(this);
		}
		// This stub runs the ops at once on commit. The library runs them later on the main thread
		// unless commitNow is used.
		for (Op op : mOps) {
			run(op.cmd, op.fragment);
		}
		return mAddToBackStack ? mManager.mBackStack.size() - 1 : -1;
	}

	public int commitAllowingStateLoss() {
		return commit();
	}

	public void commitNow() {
		commit();
	}

	public void commitNowAllowingStateLoss() {
		commit();
	}

	void popFromBackStack() {
		for (Op op : mOps) {
			op.fragment.mBackStackNesting--;
		}
		for (int i = mOps.size() - 1; i >= 0; i--) {
			Op op = mOps.get(i);
			int undo = op.cmd == OP_ADD ? OP_REMOVE : op.cmd == OP_REMOVE ? OP_ADD : op.cmd == OP_ATTACH ? OP_DETACH : OP_ATTACH;
			run(undo, op.fragment);
		}
	}

	private void run(int cmd, Fragment f) {
		switch (cmd) {
			case OP_ADD:
				mManager.addFragment(f);
				break;
			case OP_REMOVE:
				mManager.removeFragment(f);
				break;
			case OP_ATTACH:
				mManager.attachFragment(f);
				break;
			default:
				mManager.detachFragment(f);
				break;
		}
	}
}
