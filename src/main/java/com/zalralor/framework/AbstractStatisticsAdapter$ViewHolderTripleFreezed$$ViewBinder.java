/*
 * Binds the three optional frame views of a ViewHolderTripleFreezed: layout_first, layout_second
 * and layout_third. Each is found in source through the Finder, cast to FrameLayout and stored on
 * the target in that order. The returned unbinder holds the target; its unbind nulls all three
 * fields and then forgets the target, so it may be called once and a second call throws
 * IllegalStateException.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.manageapps.app_95125.R;

public class AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements ViewBinder<T> {
    public AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder() {
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is made before any lookup so it refers to the same target the fields are
        // written to.
        AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder<T> unbinder = this.createUnbinder(target);
        View view = (View)finder.findOptionalView(source, R.id.layout_first, (String)null);
        target.mLayoutFirst = (FrameLayout)finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
        view = (View)finder.findOptionalView(source, R.id.layout_second, (String)null);
        target.mLayoutSecond = (FrameLayout)finder.castView(view, R.id.layout_second, "field 'mLayoutSecond'");
        view = (View)finder.findOptionalView(source, R.id.layout_third, (String)null);
        target.mLayoutThird = (FrameLayout)finder.castView(view, R.id.layout_third, "field 'mLayoutThird'");
        return unbinder;
    }

    protected AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder.InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements Unbinder {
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
         * Keep this list in step with the fields set in bind, or views stay referenced after
         * unbind.
         */
        protected void unbind(T target) {
            target.mLayoutFirst = null;
            target.mLayoutSecond = null;
            target.mLayoutThird = null;
        }
    }
}
