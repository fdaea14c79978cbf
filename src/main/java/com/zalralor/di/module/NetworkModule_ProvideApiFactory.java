package com.zalralor.di.module;

import com.google.gson.Gson;
import com.zalralor.source.NetworkDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds the API from the Gson and client providers. With singleton bindings, each get gets the
 * same instances.
 */
public final class NetworkModule_ProvideApiFactory implements Factory<NetworkDataSource> {
    private final NetworkModule module;
    private final Provider<Gson> gsonProvider;
    private final Provider<OkHttpClient> clientProvider;

    public NetworkModule_ProvideApiFactory(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
        // These asserts run only when assertions are enabled.
        assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public NetworkDataSource get() {
        // Both providers are asked before provideApi is called. A null API throws
        // NullPointerException.
        return Preconditions.checkNotNull(
                module.provideApi(gsonProvider.get(), clientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NetworkDataSource> create(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
        return new NetworkModule_ProvideApiFactory(module, gsonProvider, clientProvider);
    }
}
