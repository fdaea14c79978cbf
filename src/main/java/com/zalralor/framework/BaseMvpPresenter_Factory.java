/*
 * Dagger provider for BaseMvpPresenter. Each get() builds a new presenter and runs the members
 * injector on it before returning it, and create is the static way to obtain this factory.
 */
package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BaseMvpPresenter_Factory<V extends MvpView> implements Factory<BaseMvpPresenter<V>> {
  private final MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector;

  public BaseMvpPresenter_Factory(MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector) {
    // This check runs only when Java assertions are enabled.
    assert baseMvpPresenterMembersInjector != null;
    this.baseMvpPresenterMembersInjector = baseMvpPresenterMembersInjector;
  }

  @Override
  public BaseMvpPresenter<V> get() {
    return MembersInjectors.injectMembers(baseMvpPresenterMembersInjector, new BaseMvpPresenter<>());
  }

  public static <V extends MvpView> Factory<BaseMvpPresenter<V>> create(MembersInjector<BaseMvpPresenter<V>> baseMvpPresenterMembersInjector) {
    return new BaseMvpPresenter_Factory<V>(baseMvpPresenterMembersInjector);
  }
}
