/*
 * Binds a ToolbarButtonView. It looks up the optional icon and text child views by id under the
 * source, casts each to its field type, and reads two toolbar icon sizes in pixels. The returned
 * unbinder clears only the two view fields and can be used once.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // If the id is not in the inflated layout, findOptionalView does not fail and the field ends
    // up null.
    view = (View) finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = (FontIcon) finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = (View) finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = (TextView) finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Both sizes are read whether or not the icon view exists.
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  // This protected factory lets a subclass binder supply its own unbinder.
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Because target is nulled after the first call, a second unbind throws instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The dimension ints are left as they are; only the view references are released.
     */
    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
