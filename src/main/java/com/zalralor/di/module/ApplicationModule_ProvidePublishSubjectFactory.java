/*
 * Provider of the event subject that calls ApplicationModule.providePublishSubject on every get
 * and keeps no instance itself, so each get here builds a new SerializedSubject.
 */
package com.zalralor.di.module;

import com.zalralor.helpers.EventResult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subjects.Subject;

public final class ApplicationModule_ProvidePublishSubjectFactory implements Factory<Subject<EventResult, EventResult>> {
    private final ApplicationModule module;

    public ApplicationModule_ProvidePublishSubjectFactory(ApplicationModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Subject<EventResult, EventResult> get() {
        // A null from the module method makes checkNotNull throw a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(
                module.providePublishSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Subject<EventResult, EventResult>> create(ApplicationModule module) {
        return new ApplicationModule_ProvidePublishSubjectFactory(module);
    }
}
