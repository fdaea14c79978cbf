/*
 * Binds the four required views of a coach list row into a CoachesListAdapter.VHItem by id,
 * casting each to the holder field's type. The quoted names label the failure for a missing or
 * wrongly typed view. The unbinder nulls all four fields once and throws if it is asked again.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.StyledTextView;

public class CoachesListAdapter$VHItem$$ViewBinder<T extends CoachesListAdapter.VHItem> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The row container is bound because the adapter attaches the click handler to it.
    view = finder.findRequiredView(source, R.id.layout_item, "field 'mListItem'");
    target.mListItem = (LinearLayout) finder.castView(view, R.id.layout_item, "field 'mListItem'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = (StyledTextView) finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = (StyledTextView) finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    return unbinder;
  }

  /**
   * This is protected so that a subclass binder could supply a different unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CoachesListAdapter.VHItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing happens through unbind(T), and the target is nulled afterwards so that repeated
     * calls are detected.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListItem = null;
      target.mImage = null;
      target.mTextName = null;
      target.mTextPosition = null;
    }
  }
}
