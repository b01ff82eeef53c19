package com.hj.ks;

import com.kwad.sdk.api.KsVideoPlayConfig;

/**
 * Holds the KS play settings that the KS adapters hand to the SDK.
 */
public class HjKsManager {
    private static volatile HjKsManager mInstance;
    public KsVideoPlayConfig rewardVideoConfig = new KsVideoPlayConfig.Builder().build();

    public static HjKsManager getInstance() {
        if (mInstance == null) {
            synchronized (HjKsManager.class) {
                if (mInstance == null) {
                    mInstance = new HjKsManager();
                }
            }
        }
        return mInstance;
    }
}
