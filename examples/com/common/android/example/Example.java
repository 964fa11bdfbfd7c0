/*
 * Loads one ad plugin or custom-event adapter under Robolectric and prints every callback it gets.
 * The class is named by the system property "adapter", and the rest of the setup comes from
 * further system properties. run starts the launcher activity first, then builds the named class
 * with its no-argument constructor. An MkAdBasePlugin goes to runPlugin, and anything else must be
 * an Adapter for runAdapter. Both paths request a load, idle the main looper 3000 ms so that
 * callbacks posted from other threads run, then show or inspect the result and idle 500 ms more.
 */
package com.common.android.example;

import android.app.Activity;
import android.os.Bundle;

import com.common.android.TestApps;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start of this library as an app does it, under Robolectric: BaseApplication as the
 * application, a launcher activity, then the plugin or custom-event adapter named by -Dadapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class Example {

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** Prints every callback of a plugin or of a loaded custom event. */
    static class Printer implements MkAdPluginListener, MediationBannerAdCallback,
            MediationInterstitialAdCallback, MediationRewardedAdCallback {
        @Override public void onAdPluginBeforeToLoad() { print("onAdPluginBeforeToLoad"); }
        @Override public void onAdPluginLoaded() { print("onAdPluginLoaded"); }
        @Override public void onAdPluginFailedToLoad(String error) { print("onAdPluginFailedToLoad " + error); }
        @Override public void onAdPluginOpened() { print("onAdPluginOpened"); }
        @Override public void onAdPluginClosed(AdCloseType type) { print("onAdPluginClosed " + type); }
        @Override public void onAdPluginClicked() { print("onAdPluginClicked"); }
        @Override public void onAdOpened() { print("onAdOpened"); }
        @Override public void onAdClosed() { print("onAdClosed"); }
        @Override public void onAdLeftApplication() { print("onAdLeftApplication"); }
        @Override public void onAdFailedToShow(AdError error) { print("onAdFailedToShow " + error.getCode() + " " + error.getMessage()); }
        @Override public void onUserEarnedReward(RewardItem item) { print("onUserEarnedReward " + item.getType() + " x" + item.getAmount()); }
        @Override public void reportAdClicked() { print("reportAdClicked"); }
    }

    /** The host's side of a custom event's load. */
    static class LoadCallback<A, C> implements MediationAdLoadCallback<A, C> {
        /**
         * Set by onSuccess. It stays null when the load fails or has not ended, and the adapter
         * path checks that before using it.
         */
        A ad;

        @Override
        @SuppressWarnings("unchecked")
        public C onSuccess(A ad) {
            this.ad = ad;
            print("onSuccess " + ad.getClass().getSimpleName());
            // The unchecked cast holds for every C used here, because Printer implements the
            // banner, interstitial and rewarded callback interfaces alike.
            return (C) new Printer();
        }

        @Override
        public void onFailure(AdError error) {
            print("onFailure " + error.getCode() + " " + error.getMessage());
        }
    }

    @Test
    public void run() throws Exception {
        // Declaring and starting the launcher first makes it the main activity before the plugin
        // or adapter runs.
        Activity activity = TestApps.startMainActivity().get();
        // -Dadapter must name a class with a no-argument constructor; Class.forName throws when
        // the property is missing.
        Object target = Class.forName(System.getProperty("adapter")).getDeclaredConstructor().newInstance();
        if (target instanceof MkAdBasePlugin) {
            runPlugin((MkAdBasePlugin) target);
        } else {
            runAdapter((Adapter) target, activity);
        }
    }

    private void runPlugin(MkAdBasePlugin plugin) {
        // Boolean.getBoolean is true only when -Dbanner equals "true", ignoring case; any other
        // value, or none, means a full-screen request.
        boolean banner = Boolean.getBoolean("banner");
        // fullScreen defaults to the opposite of banner. With no -Dbanner and no -DfullScreen,
        // banner is false, so the default string is "true".
        AdUnitConfig config = new AdUnitConfig.Builder()
                .setAppId(System.getProperty("appId"))
                .setAdUnit(System.getProperty("unit"))
                .setAdSlot(System.getProperty("slot"))
                .setIsRewardAd(Boolean.getBoolean("reward"))
                .setIsFullScreenAd(Boolean.parseBoolean(System.getProperty("fullScreen", String.valueOf(!banner))))
                .build();
        // The config and the Printer go in before the request, so the load's callbacks are
        // printed.
        plugin.setup(config, new Printer());
        if (banner) {
            plugin.requestBannerAd();
        } else {
            plugin.requestFullScreenAd();
        }
        TestApps.idleFor(3000);
        if (banner) {
            // Prints the view's class name, or "null" when no view came within the 3000 ms.
            print("banner view: " + (plugin.getAdView() == null ? null : plugin.getAdView().getClass().getName()));
        } else {
            // Prints what showInterstitialOrRewardAd returns; the 500 ms idle then lets the open
            // and close callbacks posted to the looper run.
            print("showInterstitialOrRewardAd: " + plugin.showInterstitialOrRewardAd());
            TestApps.idleFor(500);
        }
    }

    private void runAdapter(Adapter adapter, Activity activity) {
        Bundle parameters = new Bundle();
        // The bundle carries one key, "parameter", which holds the -Dparameter text as the custom
        // event's server value.
        parameters.putString("parameter", System.getProperty("parameter"));
        // Defaults to "banner"; any value other than "banner" or "interstitial" takes the rewarded
        // path.
        String format = System.getProperty("format", "banner");
        if (format.equals("banner")) {
            LoadCallback<MediationBannerAd, MediationBannerAdCallback> callback = new LoadCallback<>();
            adapter.loadBannerAd(new MediationBannerAdConfiguration(parameters), callback);
            TestApps.idleFor(3000);
            // ad stays null when onFailure ran or the load did not end within 3000 ms, and then
            // nothing is printed or shown.
            if (callback.ad != null) {
                print("banner view: " + callback.ad.getView().getClass().getName());
            }
        } else if (format.equals("interstitial")) {
            LoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback = new LoadCallback<>();
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(parameters), callback);
            TestApps.idleFor(3000);
            if (callback.ad != null) {
                callback.ad.showAd(activity);
            }
        } else {
            LoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback = new LoadCallback<>();
            adapter.loadRewardedAd(new MediationRewardedAdConfiguration(parameters), callback);
            TestApps.idleFor(3000);
            if (callback.ad != null) {
                callback.ad.showAd(activity);
            }
        }
        TestApps.idleFor(500);
    }
}
