/*
 * Binds the optional text_item view of a ViewHolderItem through the Finder, casts it to TextView
 * and stores it in mTextItem, then returns an unbinder that holds the target. The unbinder's
 * unbind clears mTextItem and forgets the target, so it works once and a repeat call throws
 * IllegalStateException.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements ViewBinder<T> {
    public AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
        View view = (View)finder.findOptionalView(source, R.id.text_item, (String)null);
        target.mTextItem = (TextView)finder.castView(view, R.id.text_item, "field 'mTextItem'");
        return unbinder;
    }

    protected AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder.InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target means an earlier unbind already cleared these bindings.
            if(this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.unbind(this.target);
                this.target = null;
            }
        }

        protected void unbind(T target) {
            // This is the only field bind sets, so it is the only one cleared.
            target.mTextItem = null;
        }
    }
}
