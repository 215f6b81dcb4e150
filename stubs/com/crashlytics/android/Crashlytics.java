// Stand-in for the Crashlytics kit (no registry serves it): a crash-reporting service, not rebuilt.
package com.crashlytics.android;

public class Crashlytics {
}
