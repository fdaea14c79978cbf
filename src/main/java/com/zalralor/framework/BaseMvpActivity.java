/*
 * Base for the app's MVP activities. Subclass injectDependencies runs right after super.onCreate,
 * and activity results are handed to the presenter before the platform's own handling.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.zalralor.di.ApplicationComponent;

public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends MvpActivity<V, P> {

    protected ApplicationComponent component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    protected abstract void injectDependencies();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void clearFocus() {
        // Clears focus from the currently focused view, if there is one.
        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
        }
    }
}
