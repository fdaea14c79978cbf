/*
 * Finds a player list row's container, image, name and position views in the given source and
 * assigns them to a VHItem's fields. It returns an unbinder that nulls all four and refuses a
 * second unbind.
 */
package com.zalralor.devpackage.roster.player.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.StyledTextView;

public class PlayersListAdapter$VHItem$$ViewBinder<T extends PlayersListAdapter.VHItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails at bind time with the field description if the id is missing from the row
    // layout.
    view = finder.findRequiredView(source, R.id.layout_item, "field 'mListItem'");
    target.mListItem = finder.castView(view, R.id.layout_item, "field 'mListItem'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    // castView checks the found view against the field's declared type, ImageView here, and
    // reports the same description when they don't match.
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PlayersListAdapter.VHItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the four fields that bind set, so the holder no longer references the row's
     * views.
     */
    protected void unbind(T target) {
      target.mListItem = null;
      target.mImage = null;
      target.mTextName = null;
      target.mTextPosition = null;
    }
  }
}
