/*
 * Makes sure the Ks SDK runs with a given app id before an ad load. If the SDK's current app id
 * differs, it sets the SDK up again with the same config as KsCustomerProxy and starts it. The
 * start callbacks then drive the listener: onLoadAd on success and onLoadFail on failure. If the
 * ids match, onLoadAd runs at once on the calling thread.
 */
package com.hj.ks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

public class ReLoadUtil {
    private static String TAG = "HJ-ReLoadUtil";

    public static void reLoadChannelKs(Context context, String appId,LoadAdListener loadAdListener){
        try {
            // E.g. a stored "a" with SDK id "a" goes straight to onLoadAd, while a stored "b"
            // triggers re-init. TextUtils.equals counts two nulls as equal, so a null stored id
            // also skips init when the SDK id is null.
            if(!TextUtils.equals(appId, KsAdSDK.getAppId())){
                // Same config as KsCustomerProxy.initializeADN, but the start callback drives the
                // load listener instead of the framework's init callbacks.
                KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(appId)
                        .showNotification(true) // 是否展示下载通知
                        .debug(true) // 是否开启debug模式
                        .setStartCallback(new KsInitCallback() {//sdk start 的回调
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "reLoadChannelKs onSuccess:" + appId);
                                // Loading runs only after start succeeds; onFail reports the
                                // failure to the listener.
                                loadAdListener.onLoadAd();
                            }


                            @Override
                            public void onFail(int code, String msg) {
                                Log.d(TAG, "reLoadChannelKs onFail:" + msg+" appid: "+appId);
                                loadAdListener.onLoadFail(msg);

                            }
                        })
                        .build());
                // No load is made until the start callback above fires.
                KsAdSDK.start();
            }else{
                loadAdListener.onLoadAd();
            }
        } catch (Throwable throwable) {
            // Errors are logged and reported to the listener, including ones thrown by the
            // listener on the direct path.
            Log.d(TAG, "##############reLoadChannelKs appId error:  " + throwable.getMessage()+" appid: "+appId);
            loadAdListener.onLoadFail(throwable.getMessage());
        }
    }
}
