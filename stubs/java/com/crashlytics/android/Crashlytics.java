// Stand-in for Crashlytics (crash reporting, not served): the kit SplashActivity hands to Fabric.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * No members, unlike the real Crashlytics.
 */
public class Crashlytics extends Kit {
}
