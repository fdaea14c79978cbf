package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.zalralor.di.ApplicationComponent;

/**
 * Base for MVP fragments; subclasses take the component from the application as they create
 * their presenter.
 */
public abstract class BaseMvpFragment<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends MvpFragment<V, P> {

    /**
     * Null until a subclass sets it while creating its presenter.
     */
    protected ApplicationComponent component;

}
