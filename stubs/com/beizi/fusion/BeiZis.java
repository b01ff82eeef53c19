// Stand-in for the BeiZi ad SDK (the ad network does not run here): set-up keeps the app id and
// refuses an empty one.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static String appId;

    public static void init(Context context, String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("BeiZi app id is empty");
        }
        appId = id;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
