/*
 * Dagger module for app-wide objects. It hands back the Application given to its constructor and a
 * @Singleton event subject. It builds a new LocalDataSource per request, and a DataSource that is
 * a DataRepository over a NetworkDataSource and a LocalDataSource.
 */
package com.zalralor.di.module;

import android.app.Application;

import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataRepository;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.Provides;

import javax.inject.Singleton;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

@dagger.Module
public class ApplicationModule {

    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Subject<EventResult, EventResult> providePublishSubject() {
        // Wrapping the PublishSubject in a SerializedSubject lets several threads call onNext
        // without breaking Rx's rule that emissions be serial.
        return new SerializedSubject<>(PublishSubject.<EventResult>create());
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    LocalDataSource provideLocalData() {
        return new LocalDataSource();
    }


    @Provides
    DataSource provideRepository(NetworkDataSource dataSource, LocalDataSource localDataSource) {
        return new DataRepository(dataSource, localDataSource);
    }


}
