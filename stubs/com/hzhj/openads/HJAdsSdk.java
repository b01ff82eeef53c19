// Stand-in for the ad SDK's entry point (the ad service does not run here): it keeps the privacy
// settings and starts the mediation stand-in, which answers the init listener.
package com.hzhj.openads;

import android.app.Application;

import com.mobads.vivatb.WindMillAd;

public class HJAdsSdk {
    private static final HJAdsSdk SHARED = new HJAdsSdk();
    private boolean adult;
    private boolean personalizedAdvertisingOn;
    private boolean debugEnable;
    private WindMillAd.WindMillAdInitListener initListener;

    public static HJAdsSdk sharedAds() {
        return SHARED;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean personalizedAdvertisingOn) {
        this.personalizedAdvertisingOn = personalizedAdvertisingOn;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void setWindMillAdInitListener(WindMillAd.WindMillAdInitListener initListener) {
        this.initListener = initListener;
    }

    public void startWithAppId(Application application, String appId) {
        WindMillAd.sharedAds().startWithAppId(application, appId, initListener);
    }
}
