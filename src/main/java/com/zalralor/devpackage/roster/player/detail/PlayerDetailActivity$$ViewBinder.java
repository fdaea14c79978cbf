/*
 * Binds and unbinds the player detail screen's pager on top of the base detail activity's binder.
 * bind first lets the superclass bind its own views, then looks up the required viewpager and
 * assigns it to the target's field.
 */
package com.zalralor.devpackage.roster.player.detail;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailMvpActivity$$ViewBinder;

public class PlayerDetailActivity$$ViewBinder<T extends PlayerDetailActivity> extends BaseDetailMvpActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {  
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    return unbinder;
  }

  @Override
  protected com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {  
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayerDetailActivity> extends BaseDetailMvpActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
    // Clearing the field after the base unbind drops the activity's reference to the pager view.
    target.viewPager = null;

    }
  }
}
