// Stand-in for Crashlytics: a Fabric kit that reports nothing.
package com.crashlytics.android;

public final class Crashlytics {
}
