package com.hj.gdt;

import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;

public class ReLoadUtil {
    private static String TAG = "HJ-GDT-ReLoadUtil";

    public static void reLoadChannelGdt(Context context, String appId,LoadAdListener listener){
        try {

            // The SDK is set up and started again on every call. The listener loads on start
            // success and hears of a start failure or thrown error.
            GDTAdSdk.initWithoutStart(context, appId);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    Log.d(TAG, "reLoadChannelGdt onStartFailed");
                    listener.onLoadFail(e.getMessage());
                }

                @Override
                public void onStartSuccess() {
                    Log.d(TAG, "reLoadChannelGdt onStartSuccess");
                    listener.onLoadAd();
                }
            });
        } catch (Throwable throwable) {
            Log.d(TAG, "##############reLoadChannelGdt appId error:  " + throwable.getMessage()+" appid: "+appId);
            listener.onLoadFail(throwable.getMessage());
        }
    }
}
