package com.zalralor.di.module;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get calls provideOkClient again; any caching is left to the component's scoping.
 */
public final class NetworkModule_ProvideOkClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;

    public NetworkModule_ProvideOkClientFactory(NetworkModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        // A null client throws NullPointerException here.
        return Preconditions.checkNotNull(
                module.provideOkClient(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(NetworkModule module) {
        return new NetworkModule_ProvideOkClientFactory(module);
    }
}
