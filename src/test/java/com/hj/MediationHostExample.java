/*
 * Plays the mediation host in one run: creates the three proxies and KsCustomerReward by class
 * name through their public no-argument constructors, initializes each proxy, then loads, shows
 * and destroys the reward ad. Every call goes through step, which runs the main looper and prints
 * any new adapter log lines, so the console shows each call followed by what it reported.
 */
package com.hj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mobads.vivatb.custom.WMCustomAdapterProxy;
import com.mobads.vivatb.custom.WMCustomRewardAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the mediation's part: creates the custom network adapters by class, initializes them and
 * loads and shows a KS rewarded video, printing what each adapter reported.
 * Run with: mvn -q test -Dtest=MediationHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHostExample {
    /**
     * Count of LOG_TAG entries already printed, kept across steps so each step prints only the new
     * ones.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> initExtra = Collections.singletonMap("custom_info", "{\"appid\":\"700412\"}");
        for (String adapter : new String[] {"com.hj.bz.BzCustomerProxy", "com.hj.gdt.GdtCustomerProxy", "com.hj.ks.KsCustomerProxy"}) {
            // Needs a public no-argument constructor; the cast fails if the class is not a
            // WMCustomAdapterProxy.
            WMCustomAdapterProxy proxy = (WMCustomAdapterProxy) Class.forName(adapter).getConstructor().newInstance();
            step(() -> proxy.initializeADN(activity.getApplication(), initExtra));
            System.out.println(proxy.getClass().getSimpleName() + " SDK version " + proxy.getNetworkSdkVersion()
                    + ", adapter version " + proxy.baseOnToBidCustomAdapterVersion());
        }
        WMCustomRewardAdapter reward = (WMCustomRewardAdapter) Class.forName("com.hj.ks.KsCustomerReward").getConstructor().newInstance();
        // Bidding type 1 makes the load also report a bid price before the load success.
        reward.setBiddingType(1);
        step(() -> reward.loadAd(activity, new HashMap<>(), Collections.singletonMap("placementId", "9000201")));
        System.out.println("isReady: " + reward.isReady());
        step(() -> reward.showAd(activity, new HashMap<>(), new HashMap<>()));
        // After destroyAd, isReady is expected to print false.
        step(reward::destroyAd);
        System.out.println("isReady: " + reward.isReady());
    }

    private void step(Runnable call) {
        call.run();
        // Runs the tasks the call posted to the main looper, so reports sent from there are logged
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(WMCustomAdapterProxy.LOG_TAG);
        for (; printed < reports.size(); printed++) {
            System.out.println(reports.get(printed).msg);
        }
    }
}
