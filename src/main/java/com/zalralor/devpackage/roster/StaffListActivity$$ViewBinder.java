/*
 * Binds the three required views of StaffListActivity by resource id, casting each one to its
 * field's type, then reads two strings from the source's resources into the target. The quoted
 * field names in each call only label the failure when a view is missing or has the wrong type.
 * The returned unbinder later nulls the view fields and leaves the strings alone.
 */
package com.zalralor.devpackage.roster;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

public class StaffListActivity$$ViewBinder<T extends StaffListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = (LinearLayout) finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    // Strings are resolved through the source's context, and unbind does not clear them because
    // they hold no view.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mPlayersValue = res.getString(R.string.roster_players);
    target.mCoachesValue = res.getString(R.string.roster_coaches);
    return unbinder;
  }

  /**
   * This factory method is protected so that a subclass binder can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends StaffListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target is nulled after the first call, so a second call throws. Subclasses extend the
     * clearing through unbind(T) rather than through this final method.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayoutRoot = null;
      target.mTabLayout = null;
      target.mViewPager = null;
    }
  }
}
