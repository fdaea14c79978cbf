/*
 * Provider of the named Long subject that calls SocialModule.provideTwitterResultSubject on each
 * get, which makes a new PublishSubject every time, and keeps no instance itself.
 */
package com.zalralor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subjects.PublishSubject;

public final class SocialModule_ProvideTwitterResultSubjectFactory implements Factory<PublishSubject<Long>> {
    private final SocialModule module;

    public SocialModule_ProvideTwitterResultSubjectFactory(SocialModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<Long> get() {
        // checkNotNull turns a null from the module method into a NullPointerException carrying
        // this message.
        return Preconditions.checkNotNull(
                module.provideTwitterResultSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<Long>> create(SocialModule module) {
        return new SocialModule_ProvideTwitterResultSubjectFactory(module);
    }
}
