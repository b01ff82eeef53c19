/*
 * Sets up the GDT ad network for the host mediation framework. initializeADN reads the
 * "custom_info" JSON string from the config map and stores its "appid" in the Storage singleton.
 * It then initializes the SDK without starting it, and starts it with a listener. The init result
 * is reported asynchronously from that listener: success maps to callInitSuccess and failure to
 * callInitFail. Only throws raised while this method runs go through the catch block. The SDK
 * version reported to the framework is a fixed string.
 */
package com.hj.gdt;

import android.content.Context;
import android.util.Log;

import com.mobads.vivatb.WindMillError;
import com.mobads.vivatb.custom.WMCustomAdapterProxy;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Map;

import org.json.JSONObject;

public class GdtCustomerProxy extends WMCustomAdapterProxy{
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
            Log.d(TAG, "GdtCustomerProxy initializeADN");
            // A missing, non-string or malformed custom_info throws during the cast or parse and
            // is reported through the catch block.
            String custom_info = (String) map.get("custom_info");
            JSONObject info = new JSONObject(custom_info);
            String appid = info.optString("appid");
            Storage.getInstance().setAppId(appid);
            // initWithoutStart runs before start; nothing is reported to the framework until one
            // of the start callbacks below fires.
            GDTAdSdk.initWithoutStart(context, appid);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    Log.d(TAG, "onStartFailed");
                    // A start failure uses the same adapter-load code as a thrown error, so the
                    // framework cannot tell the two apart by code.
                    callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
                }

                @Override
                public void onStartSuccess() {
                    Log.d(TAG, "onStartSuccess");
                    callInitSuccess();
                }
            });
        }catch (Throwable e){
            Log.d(TAG, "GdtCustomerProxy initializeADN err: " + e.getMessage());
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
        }

    }

    @Override
    public String getNetworkSdkVersion() {
        // Fixed value, not read from the SDK at run time as the other proxies do.
        return "20260105";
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
