/*
 * Wires the statistics screen's layout views into the activity's four fields and clears them again
 * on unbind. bind looks up each view by id in the source, casts it to the field's type and assigns
 * it. It then returns an unbinder that holds the activity until unbind is called.
 */
package com.zalralor.devpackage.statistics;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

public class StatisticsActivity$$ViewBinder<T extends StatisticsActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // findRequiredView fails with the quoted field name if the id is absent, so a missing view
        // is reported at bind time.
        view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
        target.mLayoutRoot = finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
        view = finder.findRequiredView(source, R.id.table_players, "field 'mTablePlayers'");
        target.mTablePlayers = finder.castView(view, R.id.table_players, "field 'mTablePlayers'");
        view = finder.findRequiredView(source, R.id.table_goalies, "field 'mTableGoalies'");
        target.mTableGoalies = finder.castView(view, R.id.table_goalies, "field 'mTableGoalies'");
        view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
        target.mProgress = finder.castView(view, R.id.progress_component_large, "field 'mProgress'");

        return unbinder;
    }

    /**
     * Kept as a separate protected method so a subclass can return its own unbinder type.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends StatisticsActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * A second call finds target already null and throws, so bindings can be cleared only
         * once.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference after clearing the fields lets the activity be collected.
            target = null;
        }

        protected void unbind(T target) {
            target.mLayoutRoot = null;
            target.mTablePlayers = null;
            target.mTableGoalies = null;
            target.mProgress = null;
        }
    }
}
