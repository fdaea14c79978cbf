/*
 * Binds the two optional frame views of a ViewHolderDoubleFreezed and hands back an unbinder that
 * clears them. bind looks up layout_first and layout_second in source through the Finder with no
 * description, matching the nullable holder fields, then casts each to FrameLayout and stores it
 * on the target. The returned unbinder keeps the target until unbind, which nulls both fields and
 * then drops the target, so a second unbind throws IllegalStateException.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderDoubleFreezed> implements ViewBinder<T> {
    public AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
        View view = (View)finder.findOptionalView(source, R.id.layout_first, (String)null);
        target.mLayoutFirst = (FrameLayout)finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
        view = (View)finder.findOptionalView(source, R.id.layout_second, (String)null);
        target.mLayoutSecond = (FrameLayout)finder.castView(view, R.id.layout_second, "field 'mLayoutSecond'");
        return unbinder;
    }

    protected AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder.InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderDoubleFreezed> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if(this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.unbind(this.target);
                this.target = null;
            }
        }

        /**
         * This overridable step nulls the fields; unbind() calls it only while the target is still
         * set.
         */
        protected void unbind(T target) {
            target.mLayoutFirst = null;
            target.mLayoutSecond = null;
        }
    }
}
