/*
 * Fills Divider.mMinHeight from the dividerHeight dimension, rounded to whole pixels by
 * getDimensionPixelSize. No views are bound, so it returns Unbinder.EMPTY and there is nothing to
 * clear.
 */
package com.zalralor.views;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class Divider$$ViewBinder<T extends Divider> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    target.mMinHeight = context.getResources().getDimensionPixelSize(R.dimen.dividerHeight);
    return Unbinder.EMPTY;
  }
}
