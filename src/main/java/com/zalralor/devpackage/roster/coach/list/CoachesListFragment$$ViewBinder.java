/*
 * Binds CoachesListFragment's container, RecyclerView and progress view by id from the inflated
 * root, casting the first two to their field types. The unbinder nulls all three fields and throws
 * if it is used twice.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

public class CoachesListFragment$$ViewBinder<T extends CoachesListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_container, "field 'mLayout'");
    target.mLayout = (RelativeLayout) finder.castView(view, R.id.layout_container, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    // The progress field is a plain View, so the found view is assigned without a cast.
    target.mProgress = view;
    return unbinder;
  }

  /**
   * This is protected so that a subclass binder could supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CoachesListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayout = null;
      target.mRecyclerView = null;
      target.mProgress = null;
    }
  }
}
