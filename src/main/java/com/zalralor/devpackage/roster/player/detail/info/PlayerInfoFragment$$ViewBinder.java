/*
 * Looks up the three views a PlayerInfoFragment needs in the given source and assigns them to the
 * fragment's fields. It returns an unbinder that later sets those same fields back to null. bind
 * must run before the fields are read. The returned InnerUnbinder holds the target until unbind is
 * called, and may be used only once.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

public class PlayerInfoFragment$$ViewBinder<T extends PlayerInfoFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is obtained before any lookup, through a protected method, so a subclass can
    // return an InnerUnbinder subclass whose unbind(T) clears more fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView gets the field description so that a missing id fails at bind time with a
    // message naming the field, instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.table_regular, "field 'mTableRegular'");
    target.mTableRegular = finder.castView(view, R.id.table_regular, "field 'mTableRegular'");
    view = finder.findRequiredView(source, R.id.table_playoff, "field 'mTablePlayoff'");
    target.mTablePlayoff = finder.castView(view, R.id.table_playoff, "field 'mTablePlayoff'");
    view = finder.findRequiredView(source, R.id.player_info_container, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.player_info_container, "field 'mInfoContainer'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PlayerInfoFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call stops here rather than running
      // unbind(T) again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTableRegular = null;
      target.mTablePlayoff = null;
      target.mInfoContainer = null;
    }
  }
}
