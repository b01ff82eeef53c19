// Stand-in for the ad mediation's base class of custom network adapters. The mediation would act
// on what an adapter reports; here each report is written to the log under the tag
// "WMCustomAdapter".
package com.mobads.vivatb.custom;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public abstract class WMCustomAdapterProxy {
    public static final String LOG_TAG = "WMCustomAdapter";

    public abstract void initializeADN(Context context, Map<String, Object> map);

    public abstract String getNetworkSdkVersion();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract void notifyPrivacyStatusChange();

    public void callInitSuccess() {
        report("callInitSuccess");
    }

    public void callInitFail(int code, String message) {
        report("callInitFail " + code + ": " + message);
    }

    private void report(String what) {
        Log.i(LOG_TAG, getClass().getSimpleName() + " " + what);
    }
}
