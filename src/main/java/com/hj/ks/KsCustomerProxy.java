/*
 * Sets up the Ks ad network for the host mediation framework. initializeADN reads "appid" from the
 * "custom_info" JSON string and saves it in the Storage singleton. It builds an SdkConfig with
 * that id and a start callback, then calls KsAdSDK.start(). The callback reports the result:
 * onFail forwards the SDK's own code to callInitFail, and onSuccess calls callInitSuccess.
 * KsCustomerReward later reads the stored id on every load, and ReLoadUtil compares it with
 * KsAdSDK.getAppId() to decide whether to set up the SDK again.
 */
package com.hj.ks;

import android.content.Context;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;
import com.mobads.vivatb.WindMillError;
import com.mobads.vivatb.custom.WMCustomAdapterProxy;

import java.util.Map;

import org.json.JSONObject;

public class KsCustomerProxy extends WMCustomAdapterProxy{
    private String TAG = getClass().getSimpleName();
    /**
     * Lazily created singleton using double-checked locking; the volatile field lets threads that
     * skip the lock see a fully built instance.
     */
    public static class Storage {
        private static volatile Storage mInstance;
        private String appId;
        public static Storage getInstance() {
            if (mInstance == null) {
                synchronized (Storage.class) {
                    if (mInstance == null) {
                        mInstance = new Storage();
                    }
                }
            }
            return mInstance;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
    @Override
    public void initializeADN(Context context, Map<String, Object> map) {

        try {
            String custom_info = (String) map.get("custom_info");
            JSONObject info = new JSONObject(custom_info);
            String appid = info.optString("appid");
            // Stored before init, so the id is kept even if init throws; each reward load passes
            // this value to ReLoadUtil.reLoadChannelKs.
            Storage.getInstance().setAppId(appid);
            Log.d(TAG, "KsCustomerProxy initializeADN:" + appid);
            // init only configures the SDK; the start callback below reports the outcome once
            // start() runs.
            KsAdSDK.init(context, new SdkConfig.Builder()
                    .appId(appid)
                    .showNotification(true) // 是否展示下载通知
                    .debug(true) // 是否开启debug模式
                    .setStartCallback(new KsInitCallback() {//sdk start 的回调
                        @Override
                        public void onFail(int code, String msg) {
                            Log.d(TAG, "fail:" + code + ":" + msg);
                            // The SDK's own failure code is forwarded here, while the catch block
                            // below always uses the adapter-load code.
                            callInitFail(code,msg);
                        }

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "success");
                            callInitSuccess();
                        }
                    })
                    .build());
            // Starts the SDK; the callbacks set above report the outcome of this start to the
            // framework.
            KsAdSDK.start();

        }catch (Throwable e){
            Log.d(TAG, "KsCustomerProxy initializeADN err: " + e.getMessage());
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
        }

    }

    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public void notifyPrivacyStatusChange() {
        Log.d(TAG, "notifyPrivacyStatusChange");
    }
}
