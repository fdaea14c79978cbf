/*
 * Fills StatisticsPresenter's injected fields, mRepo and context, from two providers.
 * injectMembers asks each provider for a value on every call and assigns both. The static
 * injectMRepo and injectContext methods each set a single field from a given provider.
 */
package com.zalralor.devpackage.statistics;

import android.app.Application;

import com.zalralor.source.DataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatisticsPresenter_MembersInjector implements MembersInjector<StatisticsPresenter> {
    private final Provider<DataSource> mRepoProvider;
    private final Provider<Application> contextProvider;

    public StatisticsPresenter_MembersInjector(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
        // The asserts run only when Java assertions are enabled, so null providers are not
        // otherwise rejected here.
        assert mRepoProvider != null;
        this.mRepoProvider = mRepoProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<StatisticsPresenter> create(Provider<DataSource> mRepoProvider, Provider<Application> contextProvider) {
        return new StatisticsPresenter_MembersInjector(mRepoProvider, contextProvider);
    }

    @Override
    public void injectMembers(StatisticsPresenter instance) {
        // A null instance is rejected up front, before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mRepo = mRepoProvider.get();
        instance.context = contextProvider.get();
    }

    /**
     * Sets only mRepo and leaves context unchanged.
     */
    public static void injectMRepo(StatisticsPresenter instance, Provider<DataSource> mRepoProvider) {
        instance.mRepo = mRepoProvider.get();
    }

    public static void injectContext(StatisticsPresenter instance, Provider<Application> contextProvider) {
        instance.context = contextProvider.get();
    }
}
