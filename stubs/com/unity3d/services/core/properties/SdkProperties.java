// Stand-in for the Unity Ads SDK state (an ad network, not rebuilt here): set by UnityAds.initialize.
package com.unity3d.services.core.properties;

public final class SdkProperties {

    public enum InitializationState { NOT_STARTED, INITIALIZING, INITIALIZED, FAILED }

    private static volatile InitializationState state = InitializationState.NOT_STARTED;

    private SdkProperties() {
    }

    public static InitializationState getCurrentInitializationState() {
        return state;
    }

    public static void setCurrentInitializationState(InitializationState newState) {
        state = newState;
    }
}
