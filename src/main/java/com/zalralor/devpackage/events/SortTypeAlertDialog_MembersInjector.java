/*
 * Dagger MembersInjector for SortTypeAlertDialog that fills its mSubject field from a Provider.
 * The instance method rejects a null target with a NullPointerException. The static helper assigns
 * the field without that check.
 */
package com.zalralor.devpackage.events;

import com.zalralor.helpers.EventResult;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.subjects.Subject;

public final class SortTypeAlertDialog_MembersInjector
        implements MembersInjector<SortTypeAlertDialog> {
    private final Provider<Subject<EventResult, EventResult>> mSubjectProvider;

    public SortTypeAlertDialog_MembersInjector(
            Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
        assert mSubjectProvider != null;
        this.mSubjectProvider = mSubjectProvider;
    }

    public static MembersInjector<SortTypeAlertDialog> create(
            Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
        return new SortTypeAlertDialog_MembersInjector(mSubjectProvider);
    }

    @Override
    public void injectMembers(SortTypeAlertDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so whether instances share one subject depends on how
        // the provider is bound.
        instance.mSubject = mSubjectProvider.get();
    }

    /**
     * Unlike injectMembers, there is no null check here; a null instance fails when its field is
     * assigned.
     */
    public static void injectMSubject(
            SortTypeAlertDialog instance,
            Provider<Subject<EventResult, EventResult>> mSubjectProvider) {
        instance.mSubject = mSubjectProvider.get();
    }
}
