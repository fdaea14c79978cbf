/*
 * Base presenter that gathers Rx subscriptions in mSubscription and unsubscribes them all when the
 * view detaches; onActivityResult is an empty hook.
 */
package com.zalralor.framework;

import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class BaseMvpPresenter<V extends MvpView> extends MvpBasePresenter<V> {


    /**
     * Once unsubscribed, a CompositeSubscription also unsubscribes anything added to it later.
     */
    protected CompositeSubscription mSubscription = new CompositeSubscription();

    @Inject
    public BaseMvpPresenter() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
