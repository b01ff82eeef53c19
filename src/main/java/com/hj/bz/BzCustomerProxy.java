/*
 * Sets up the BeiZis ad network for the host mediation framework. initializeADN reads the
 * "custom_info" JSON string from the config map and stores its "appid" in the process-wide Storage
 * singleton. It then initializes BeiZis with that id and reports success right away. Any throwable
 * during that sequence becomes callInitFail with the adapter-load error code. The other overrides
 * report the SDK version and adapter version 2, and log privacy changes.
 */
package com.hj.bz;

import android.content.Context;
import android.util.Log;

import com.beizi.fusion.BeiZis;
import com.mobads.vivatb.WindMillError;
import com.mobads.vivatb.custom.WMCustomAdapterProxy;

import java.util.Map;

import org.json.JSONObject;

public class BzCustomerProxy extends WMCustomAdapterProxy{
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
            Log.d(TAG, "BzCustomerProxy initializeADN");
            // A missing, non-string or malformed custom_info throws during the cast or parse and
            // lands in the catch block.
            String custom_info = (String) map.get("custom_info");
            JSONObject info = new JSONObject(custom_info);
            // optString does not throw when the key is absent, so a missing appid is not reported
            // as a failure here.
            String appid = info.optString("appid");
            Storage.getInstance().setAppId(appid);
            BeiZis.init(context, appid);
            Log.d(TAG, "onStartSuccess");
            // Success is reported as soon as BeiZis.init returns, with no SDK callback in between.
            callInitSuccess();
        }catch (Throwable e){
            Log.d(TAG, "BzCustomerProxy initializeADN err: " + e.getMessage());
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage());
        }

    }

    @Override
    public String getNetworkSdkVersion() {
        return BeiZis.getSdkVersion();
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
