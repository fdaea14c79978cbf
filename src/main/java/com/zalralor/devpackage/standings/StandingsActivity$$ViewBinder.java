/*
 * Binds the four view fields of a StandingsActivity to views looked up by resource id in a source,
 * and clears them again on unbind. bind finds each required view through the Finder, casts it to
 * the field's type and stores it on the target. It then returns an InnerUnbinder that holds the
 * target until its single unbind call.
 */
package com.zalralor.devpackage.standings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

public class StandingsActivity$$ViewBinder<T extends StandingsActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, and createUnbinder is protected so a subclass can
    // supply its own InnerUnbinder.
    InnerUnbinder<T> innerUnbinder = createUnbinder(target);
    View view;
    // The description string names the field for the Finder's error message when the id is absent
    // or the view has another type.
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = (LinearLayout) finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");

    view = finder.findRequiredView(source, R.id.table_pacific_devision, "field 'mTablePacific'");
    target.mTablePacific = (TableView) finder.castView(view, R.id.table_pacific_devision, "field 'mTablePacific'");

    view = finder.findRequiredView(source, R.id.table_western_conference, "field 'mTableWestern'");
    target.mTableWestern = (TableView) finder.castView(view, R.id.table_western_conference, "field 'mTableWestern'");

    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    target.mProgress = (RelativeLayout) finder.castView(view, R.id.progress_component_large, "field 'mProgress'");
    return innerUnbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends StandingsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already been used, so a second call fails instead
      // of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind set, so the activity no longer holds references to its views.
     */
    protected void unbind(T target) {
      target.mLayoutRoot = null;
      target.mTablePacific = null;
      target.mTableWestern = null;
      target.mProgress = null;
    }
  }
}
