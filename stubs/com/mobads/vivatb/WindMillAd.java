// Stand-in for the ad mediation's WindMillAd (the mediation does not run here): it keeps whether
// the mediation was started, which the ad SDK stand-in sets when it starts.
package com.mobads.vivatb;

import android.content.Context;

public class WindMillAd {
    private static final WindMillAd SHARED = new WindMillAd();
    private volatile boolean init;

    public static WindMillAd sharedAds() {
        return SHARED;
    }

    public boolean isInit() {
        return init;
    }

    /** Starts the mediation for an app id; an empty app id fails. */
    public void startWithAppId(Context context, String appId, WindMillAdInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onInitFailed(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "app id is empty");
            return;
        }
        init = true;
        listener.onInitSuccess();
    }

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode, String errorMessage);
    }
}
