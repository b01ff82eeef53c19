// Stand-in for the KS ad SDK (the ad network does not run here): set-up keeps the app id, and
// start answers the start callback, success or a failure for an empty app id.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static SdkConfig config;
    private static boolean started;
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        started = false;
    }

    public static void start() {
        KsInitCallback callback = config == null ? null : config.startCallback;
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            if (callback != null) {
                callback.onFail(40001, "app id is empty");
            }
            return;
        }
        started = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static String getAppId() {
        return config == null ? null : config.appId;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    static boolean isStarted() {
        return started;
    }
}
