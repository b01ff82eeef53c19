// Stand-in for the ad mediation's base class of custom rewarded video adapters. The mediation
// would act on what an adapter reports; here each report is written to the log under the tag
// "WMCustomAdapter".
package com.mobads.vivatb.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mobads.vivatb.base.WMAdapterError;
import com.mobads.vivatb.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter {
    private int biddingType;

    public abstract void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public abstract void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra);

    public abstract void destroyAd();

    /** The host sets how this ad takes part in bidding; 1 asks the adapter for its price. */
    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public int getBiddingType() {
        return biddingType;
    }

    public void callLoadSuccess() {
        report("callLoadSuccess");
    }

    public void callLoadFail(WMAdapterError error) {
        report("callLoadFail " + error);
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        report("callLoadBiddingSuccess " + price);
    }

    public void callVideoAdShow() {
        report("callVideoAdShow");
    }

    public void callVideoAdClick() {
        report("callVideoAdClick");
    }

    public void callVideoAdPlayComplete() {
        report("callVideoAdPlayComplete");
    }

    public void callVideoAdSkipped() {
        report("callVideoAdSkipped");
    }

    public void callVideoAdReward(boolean verified) {
        report("callVideoAdReward " + verified);
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        report("callVideoAdPlayError " + error);
    }

    public void callVideoAdClosed() {
        report("callVideoAdClosed");
    }

    private void report(String what) {
        Log.i(WMCustomAdapterProxy.LOG_TAG, getClass().getSimpleName() + " " + what);
    }
}
