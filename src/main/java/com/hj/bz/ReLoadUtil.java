package com.hj.bz;

import android.content.Context;
import android.util.Log;

import com.beizi.fusion.BeiZis;

public class ReLoadUtil {
    private static String TAG = "HJ-BZ-ReLoadUtil";

    public static void reLoadChannelBz(Context context, String appId,LoadAdListener loadAdListener){
        try {

            // Init runs again on every call; a failure is reported to the listener.
            BeiZis.init(context, appId);
            loadAdListener.onLoadAd();

        } catch (Throwable throwable) {
            Log.d(TAG, "##############reLoadChannelBz appId error:  " + throwable.getMessage()+" appid: "+appId);
            loadAdListener.onLoadFail(throwable.getMessage());
        }
    }
}
