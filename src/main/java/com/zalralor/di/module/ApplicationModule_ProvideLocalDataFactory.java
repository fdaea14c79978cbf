/*
 * Provider of LocalDataSource objects that calls ApplicationModule.provideLocalData on each get,
 * so every get yields a new instance, and that rejects a null result.
 */
package com.zalralor.di.module;

import com.zalralor.source.LocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideLocalDataFactory implements Factory<LocalDataSource> {
    private final ApplicationModule module;

    public ApplicationModule_ProvideLocalDataFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LocalDataSource get() {
        // checkNotNull throws a NullPointerException with this message if the module method
        // returns null.
        return Preconditions.checkNotNull(
                module.provideLocalData(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LocalDataSource> create(ApplicationModule module) {
        return new ApplicationModule_ProvideLocalDataFactory(module);
    }
}
