/*
 * Rewarded-video adapter for the Ks SDK. loadAd clears both flags, reads the placement id and
 * calls load. load goes through ReLoadUtil so the SDK runs with the stored app id, then requests
 * ads for that placement. The first ad returned is kept and this object is registered as its
 * interaction listener. When the bidding type is 1, the ad's eCPM is reported as the bid before
 * load success. The interaction callbacks map to framework video events, and the reward is
 * reported at most once per load. showAd plays only a ready, enabled ad and uses up that
 * readiness.
 */
package com.hj.ks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.mobads.vivatb.WindMillError;
import com.mobads.vivatb.base.WMAdapterError;
import com.mobads.vivatb.custom.WMCustomRewardAdapter;
import com.mobads.vivatb.models.BidPrice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsCustomerReward extends WMCustomRewardAdapter implements KsRewardVideoAd.RewardAdInteractionListener {

    /**
     * The single ad kept from the latest successful load; destroyAd sets it back to null.
     */
    private KsRewardVideoAd rewardVideoAd;
    private String TAG = getClass().getSimpleName();
    /**
     * Set true only when a load delivers an ad; loadAd, showAd and destroyAd clear it, so one load
     * allows one show.
     */
    private  boolean isReady = false;
    /**
     * Keeps the reward from being reported twice when both onRewardVerify overloads fire; reset on
     * each load.
     */
    private boolean isRewardVerify = false;

    private void load(Context context, String placementId) {

        // Loads through ReLoadUtil so the SDK is set up again if its app id differs from the one
        // stored at init. If that set-up fails, the load fails.
        ReLoadUtil.reLoadChannelKs(
                context,
                KsCustomerProxy.Storage.getInstance().getAppId(),
            new LoadAdListener() {
                @Override
                public void onLoadAd() {
                    // Long.parseLong throws for a null or non-numeric placement id. When this runs
                    // directly inside reLoadChannelKs, that throw is caught there and reported
                    // through onLoadFail.
                    KsScene kuaishouScene = new KsScene.Builder(Long.parseLong(placementId)).build();
                    KsAdSDK.getLoadManager().loadRewardVideoAd(kuaishouScene, new KsLoadManager.RewardVideoAdListener() {

                        @Override
                        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                            Log.d(TAG, "onRewardVideoAdLoad:" + KsAdSDK.getAppId());
                            Log.d(TAG, "getBiddingType:" + getBiddingType());
                            // A null or empty list counts as a load failure.
                            if (list == null || list.size() == 0) {
                                Log.d(TAG, "onRewardVideoAdLoad list is empty");
                                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "onRewardVideoAdLoad list null"));
                                return;
                            } else {
                                Log.d(TAG, "onRewardVideoAdLoad list size" + list.size());
                                // Only the first ad is used; any others in the list are ignored.
                                rewardVideoAd = list.get(0);
                                // 设置视频播放的监听器

                                rewardVideoAd.setRewardAdInteractionListener(KsCustomerReward.this);
                                isReady = true;
                                // For bidding type 1, the eCPM becomes the bid price as a string,
                                // e.g. 150 becomes BidPrice("150"). It is reported before
                                // callLoadSuccess.
                                if (rewardVideoAd != null && getBiddingType() == 1){
                                    callLoadBiddingSuccess(new BidPrice(String.valueOf(rewardVideoAd.getECPM())));
                                }
                                callLoadSuccess();

                            }
                        }

                        @Override
                        public void onRewardVideoResult(List<KsRewardVideoAd> list) {
                            Log.d(TAG, "onRewardVideoResult");
                            if (list == null || list.size() == 0) {
                                Log.d(TAG, "onRewardVideoResult list is empty");

                            } else {
                                Log.d(TAG, "onRewardVideoResult list size" + list.size());
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            Log.d(TAG, "onError:" + msg + "appId:" + KsAdSDK.getAppId() + " code:" + code);
                            // Forwards the SDK's own error code and message unchanged.
                            callLoadFail(new WMAdapterError(code, msg));
                        }
                    });
                }

                @Override
                public void onLoadFail(String message) {
                    // A failed SDK re-setup becomes an adapter-load error carrying the message
                    // from ReLoadUtil.
                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), message));
                }
            }
        );
    }

    @Override
    public void destroyAd() {
        // Drops the reference and readiness; no method is called on the SDK ad object.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
            isReady = false;
        }
    }

    @Override
    public boolean isReady() {
        // isAdEnable lets the SDK decline readiness even after a successful load.
        if(isReady && rewardVideoAd != null && rewardVideoAd.isAdEnable())
            return true;
        else
            return false;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Flags are reset before loading, so an ad from an earlier load is not shown and the
            // reward can fire again.
            isReady = false;
            isRewardVerify = false;
            Log.d(TAG,"KsCustomerReward appid: " +KsCustomerProxy.Storage.getInstance().getAppId());
            // The placement id is read from the server extras.
            String placementId = (String) serverExtra.get("placementId");
            Log.d(TAG, "KsCustomerReward loadAd " + placementId);
            load(context, placementId);
        }catch (Exception e){
            // Covers only throws raised while this method runs; failures from the SDK callbacks
            // report through callLoadFail inside load.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void onAdClicked() {
        Log.d(TAG, "onAdClicked");
        callVideoAdClick();
    }

    @Override
    public void onExtraRewardVerify(int extraRewardType) {
        Log.d(TAG, "onExtraRewardVerify");
    }

    @Override
    public void onPageDismiss() {
        Log.d(TAG, "onPageDismiss");
        callVideoAdClosed();
    }

    @Override
    public void onRewardStepVerify(int taskType, int currentTaskStatus) {
        Log.d(TAG, "onRewardStepVerify");
    }

    @Override
    public void onRewardVerify() {
        Log.d(TAG, "onRewardVerify");
        // Whichever onRewardVerify overload fires first reports the reward; later calls are
        // ignored.
        if(!isRewardVerify) {
            isRewardVerify = true;
            callVideoAdReward(true);
        }
    }

    @Override
    public void onRewardVerify(Map<String, Object> map) {
        Log.d(TAG, "onRewardVerify");
        if(!isRewardVerify) {
            isRewardVerify = true;
            callVideoAdReward(true);
        }
    }

    @Override
    public void onVideoPlayEnd() {
        Log.d(TAG, "onVideoPlayEnd");
        callVideoAdPlayComplete();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        Log.d(TAG, "onVideoPlayError");
        // The SDK's code and extra are dropped; the framework gets the adapter-play code with a
        // fixed message.
        callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "ks onVideoError"));
    }

    @Override
    public void onVideoPlayStart() {
        Log.d(TAG, "onVideoPlayStart");
        callVideoAdShow();
    }

    @Override
    public void onVideoSkipToEnd(long playDuration) {
        Log.d(TAG, "onVideoSkipToEnd");
        callVideoAdSkipped();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        try {
            if (rewardVideoAd != null && isReady && rewardVideoAd.isAdEnable()) {
                rewardVideoAd.showRewardVideoAd(activity, HjKsManager.getInstance().rewardVideoConfig);
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "广告未就绪"));
            }
            // Cleared whether or not the ad played, unless showing throws, so another show needs a
            // new load.
            isReady = false;
        }catch (Throwable e){
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
