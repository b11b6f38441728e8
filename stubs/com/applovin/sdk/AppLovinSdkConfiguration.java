// Stand-in for the AppLovin SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.sdk;

/** The settings the SDK started with. The app reads nothing from it. */
public class AppLovinSdkConfiguration {
}
