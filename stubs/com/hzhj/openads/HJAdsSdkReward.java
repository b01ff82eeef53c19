// Stand-in for the ad SDK's rewarded video ad (the ad service does not run here). A load succeeds
// once the mediation is started; a show plays a stand-in ad at once: play start, play end, a
// verified reward with a transaction id made for that show, close.
package com.hzhj.openads;

import android.app.Activity;

import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.hzhj.openads.req.HJRewardAdRequest;
import com.mobads.vivatb.WindMillAd;

import java.util.HashMap;
import java.util.UUID;

public class HJAdsSdkReward {
    private final HJRewardAdRequest request;
    private final HJOnAdsSdkRewardListener listener;
    private boolean ready;

    public HJAdsSdkReward(Activity activity, HJRewardAdRequest request, HJOnAdsSdkRewardListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        if (!WindMillAd.sharedAds().isInit()) {
            listener.onVideoAdLoadError(new HJAdError(600000, "SDK is not started"), request.getPlacementId());
            return;
        }
        ready = true;
        listener.onVideoAdLoadSuccess(request.getPlacementId());
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            listener.onVideoAdPlayError(new HJAdError(600001, "no ad is loaded"), request.getPlacementId());
            return;
        }
        ready = false;
        listener.onVideoAdPlayStart();
        listener.onVideoAdPlayEnd();
        listener.onVideoRewarded(UUID.randomUUID().toString(), new HJRewardVerify(true));
        listener.onVideoAdClosed();
    }

    public void destroy() {
        ready = false;
    }
}
