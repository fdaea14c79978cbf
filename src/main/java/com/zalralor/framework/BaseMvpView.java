package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Common base for the app's views; adds nothing to MvpView.
 */
public interface BaseMvpView extends MvpView {
}
