/*
 * Extends the shared detail-screen binder. bind lets the base class bind its own fields first and
 * then binds the viewpager. unbind clears the base fields before nulling viewPager.
 */
package com.zalralor.devpackage.roster.coach.detail;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailMvpActivity$$ViewBinder;

public class CoachDetailActivity$$ViewBinder<T extends CoachDetailActivity> extends BaseDetailMvpActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast relies on the base bind obtaining its unbinder through createUnbinder, which this
    // class overrides to return the subclass type.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CoachDetailActivity> extends BaseDetailMvpActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      target.viewPager = null;
    }
  }
}
