package com.zalralor.di.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalralor.config.ConfigConsts;
import com.zalralor.helpers.HttpClient;
import com.zalralor.source.NetworkDataSource;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NetworkModule {

    @Provides
    @Singleton
    Gson provideGson() {
        // Dates are read and written in the server's format; changing it breaks every date field.
        return new GsonBuilder().setDateFormat(NetworkDataSource.SERVER_DATE_FORMAT).create();
    }

    /**
     * Connect and read timeouts both use CONNECTION_TIMEOUT in milliseconds. header() replaces any
     * User-Agent a request already set.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkClient() {
        // Same read timeout and user agent as the app's other requests.
        return new OkHttpClient.Builder()
                .connectTimeout(HttpClient.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpClient.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", HttpClient.get().getUserAgent()).build()))
                .build();
    }

    @Provides
    @Singleton
    NetworkDataSource provideApi(Gson gson, OkHttpClient client) {
        // Retrofit requires a base URL that ends in a slash; relative endpoint paths resolve under
        // it.
        return new Retrofit.Builder()
                .baseUrl(ConfigConsts.Urls.baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(NetworkDataSource.class);
    }
}
