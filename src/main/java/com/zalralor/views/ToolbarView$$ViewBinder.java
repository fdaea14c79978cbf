/*
 * Connects a ToolbarView's view fields to the children of an inflated layout and loads its search
 * hint string, then returns an object that later clears those fields. bind looks up each id in
 * source, casts the view to the field's type and stores it on target. The returned InnerUnbinder
 * holds target until unbind nulls the same ten view fields. bind must run after the layout is
 * inflated into source, and unbind may run only once.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from source, with the field description
   * in its message, so a layout lacking any of the ten ids stops binding at that field. castView
   * then converts the found view to the field's declared type.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first and holds target, so it is the same object the caller later
    // uses to undo these assignments.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutToolbar = finder.castView(view, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    view = finder.findRequiredView(source, R.id.layout_title, "field 'mLayoutTitle'");
    target.mLayoutTitle = finder.castView(view, R.id.layout_title, "field 'mLayoutTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.toolbar_title, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    target.mTextSubtitle = finder.castView(view, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mLayoutUpButton = finder.castView(view, R.id.up_button_layout, "field 'mLayoutUpButton'");
    view = finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'");
    target.mIconUp = finder.castView(view, R.id.up_button, "field 'mIconUp'");
    view = finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutButtons = finder.castView(view, R.id.buttons_layout, "field 'mLayoutButtons'");
    view = finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mLayoutMessage = finder.castView(view, R.id.layout_message_error, "field 'mLayoutMessage'");
    view = finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'");
    target.mTextMessage = finder.castView(view, R.id.text_message_error, "field 'mTextMessage'");
    // The hint string is read from source's resources rather than from a view, which is why unbind
    // leaves searchValue in place.
    Context context = finder.getContext(source);
    target.searchValue = context.getResources().getString(R.string.search);
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an unbinder subtype that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the single-use guard always applies: the first call clears the fields and drops
     * target, and any later call throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls only the view fields set in bind; protected so a subclass unbinder can extend it.
     */
    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mLayoutTitle = null;
      target.mTextTitle = null;
      target.mTextSubtitle = null;
      target.mSearchView = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
