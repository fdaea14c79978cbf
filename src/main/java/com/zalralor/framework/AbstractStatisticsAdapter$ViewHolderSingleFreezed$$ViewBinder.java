/*
 * Binds the single optional layout_first frame of a ViewHolderSingleFreezed. bind finds the frame
 * in source through the Finder, casts it to FrameLayout, assigns mLayoutFirst and returns an
 * unbinder that remembers the holder. unbind nulls mLayoutFirst and drops the holder, so it may
 * run once; a second call throws IllegalStateException.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements ViewBinder<T> {
    public AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
        View view = (View)finder.findOptionalView(source, R.id.layout_first, (String)null);
        target.mLayoutFirst = (FrameLayout)finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
        return unbinder;
    }

    /**
     * Protected hook so a subclass can supply its own unbinder.
     */
    protected AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder.InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if(this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // The field is cleared before the target is dropped; the null target is what marks
                // these bindings as cleared.
                this.unbind(this.target);
                this.target = null;
            }
        }

        protected void unbind(T target) {
            target.mLayoutFirst = null;
        }
    }
}
