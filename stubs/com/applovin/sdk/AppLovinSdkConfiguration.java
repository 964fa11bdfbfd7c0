// Stand-in for AppLovin MAX's start result (an ad service, not rebuilt here); the project reads nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
