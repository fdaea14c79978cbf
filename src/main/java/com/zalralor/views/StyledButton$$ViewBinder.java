/*
 * Fills a StyledButton's text size field from the buttonTextSize dimension resource, read through
 * the context of the bound source.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class StyledButton$$ViewBinder<T extends StyledButton> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mTextSize = res.getDimensionPixelSize(R.dimen.buttonTextSize);
    // Only a resource value was set and no views are held, so there is nothing to clear on unbind.
    return Unbinder.EMPTY;
  }
}
