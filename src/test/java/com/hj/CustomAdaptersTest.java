/*
 * Checks the three custom network adapters from the outside: each proxy's initializeADN is fed a
 * custom_info string, KsCustomerReward is loaded, shown and destroyed, and the three ReLoadUtil
 * classes are called with a recording listener. Results are read back as the messages the adapters
 * log under WMCustomAdapterProxy.LOG_TAG, captured by Robolectric's ShadowLog, or as the entries
 * Recorder appends to loads. Each test expects those messages in a fixed order, so the adapters
 * are expected to report synchronously within each call.
 */
package com.hj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.hj.bz.BzCustomerProxy;
import com.hj.gdt.GdtCustomerProxy;
import com.hj.ks.KsCustomerProxy;
import com.hj.ks.KsCustomerReward;
import com.kwad.sdk.api.KsAdSDK;
import com.mobads.vivatb.custom.WMCustomAdapterProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomAdaptersTest {
    /**
     * setup() drives the activity through create, start and resume, so adapters receive a live
     * Activity and its Application.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled in call order by Recorder, so the expected lists also check that each listener was
     * answered before the next ReLoadUtil call.
     */
    private final List<String> loads = new ArrayList<>();

    @Test
    public void eachProxyInitializesItsNetwork() {
        initialize("{\"appid\":\"700412\"}", new BzCustomerProxy(), new GdtCustomerProxy(), new KsCustomerProxy());
        assertEquals(List.of("BzCustomerProxy callInitSuccess", "GdtCustomerProxy callInitSuccess",
                "KsCustomerProxy callInitSuccess"), reports());
        // KsAdSDK.getAppId returns the app id from the SdkConfig last given to init, so this shows
        // the proxy passed the appid from the JSON through.
        assertEquals("700412", KsAdSDK.getAppId());
    }

    @Test
    public void badCustomInfoOrStartFailureEndsInInitFail() {
        initialize(null, new BzCustomerProxy(), new GdtCustomerProxy(), new KsCustomerProxy());
        initialize("{}", new BzCustomerProxy(), new GdtCustomerProxy(), new KsCustomerProxy());
        List<String> reports = reports();
        // Two runs of three proxies give six reports: indexes 0 to 2 are for the null string and 3
        // to 5 for "{}", in Bz, Gdt, Ks order.
        assertEquals(6, reports.size());
        assertTrue(reports.stream().allMatch(report -> report.contains(" callInitFail ")));
        assertEquals("GdtCustomerProxy callInitFail 600100: GDT app id is empty", reports.get(4));
        // 40001 is the code KsAdSDK.start sends to onFail for an empty app id, so with "{}" the Ks
        // proxy still reaches start.
        assertEquals("KsCustomerProxy callInitFail 40001: app id is empty", reports.get(5));
    }

    @Test
    public void ksRewardLoadsShowsAndRewardsOnce() {
        initialize("{\"appid\":\"700412\"}", new KsCustomerProxy());
        KsCustomerReward reward = new KsCustomerReward();
        reward.loadAd(activity, new HashMap<>(), placement("9000201"));
        assertTrue(reward.isReady());
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        // A second reward callback after the show; the expected list below holds only one reward
        // report, so the adapter must not report it twice.
        reward.onRewardVerify(new HashMap<>());
        assertFalse(reward.isReady());
        assertEquals(List.of("KsCustomerProxy callInitSuccess", "KsCustomerReward callLoadSuccess",
                "KsCustomerReward callVideoAdShow", "KsCustomerReward callVideoAdPlayComplete",
                "KsCustomerReward callVideoAdReward true", "KsCustomerReward callVideoAdClosed"), reports());
    }

    @Test
    public void ksRewardBidsOnlyForBiddingTypeOneAndRefusesShowWhenNotReady() {
        initialize("{\"appid\":\"700412\"}", new KsCustomerProxy());
        KsCustomerReward reward = new KsCustomerReward();
        reward.setBiddingType(1);
        reward.loadAd(activity, new HashMap<>(), placement("9000201"));
        reward.destroyAd();
        assertFalse(reward.isReady());
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        List<String> reports = reports();
        // Index 0 is the init report; 100 is the price KsRewardVideoAd.getECPM returns, reported
        // only because the bidding type is 1.
        assertEquals(List.of("KsCustomerReward callLoadBiddingSuccess 100", "KsCustomerReward callLoadSuccess"),
                reports.subList(1, 3));
        // After destroyAd the show is expected to fail with code 600101 rather than reach the ad.
        assertTrue(reports.get(3).startsWith("KsCustomerReward callVideoAdPlayError 600101"));
        assertEquals(4, reports.size());
    }

    @Test
    public void ksRewardLoadFailsWhenTheSdkDidNotStart() {
        // With "{}" KsAdSDK.start fails, so started stays false and KsLoadManager answers onError
        // 40003; index 0 is the init failure.
        initialize("{}", new KsCustomerProxy());
        new KsCustomerReward().loadAd(activity, new HashMap<>(), placement("9000201"));
        assertEquals("KsCustomerReward callLoadFail 40003: SDK is not started", reports().get(1));
    }

    @Test
    public void reLoadUtilsSetTheSdkUpBeforeLoading() {
        // An empty id is expected to reach onLoadFail with the message of the exception the SDK's
        // set-up throws, not to escape as an exception.
        com.hj.bz.ReLoadUtil.reLoadChannelBz(activity, "", new Recorder("bz empty"));
        com.hj.bz.ReLoadUtil.reLoadChannelBz(activity, "311", new Recorder("bz"));
        com.hj.gdt.ReLoadUtil.reLoadChannelGdt(activity, "", new Recorder("gdt empty"));
        com.hj.gdt.ReLoadUtil.reLoadChannelGdt(activity, "322", new Recorder("gdt"));
        assertEquals(List.of("bz empty failed: BeiZi app id is empty", "bz",
                "gdt empty failed: GDT app id is empty", "gdt"), loads);
    }

    @Test
    public void ksIsSetUpAgainOnlyForAnotherAppId() {
        initialize("{\"appid\":\"700412\"}", new KsCustomerProxy());
        com.hj.ks.ReLoadUtil.reLoadChannelKs(activity, "700412", new Recorder("same"));
        // Nothing is logged under this tag when the requested app id equals the one already set
        // up, yet onLoadAd is still called.
        assertTrue(ShadowLog.getLogsForTag("HJ-ReLoadUtil").isEmpty());
        com.hj.ks.ReLoadUtil.reLoadChannelKs(activity, "333", new Recorder("other"));
        assertEquals("333", KsAdSDK.getAppId());
        // One log line for the app id change, and KsAdSDK now holds the new id.
        assertEquals(1, ShadowLog.getLogsForTag("HJ-ReLoadUtil").size());
        assertEquals(List.of("same", "other"), loads);
    }

    /**
     * One class implements all three listener interfaces, so a single instance can be passed to
     * any of the ReLoadUtil classes; name tells the entries apart.
     */
    private class Recorder implements com.hj.bz.LoadAdListener, com.hj.gdt.LoadAdListener, com.hj.ks.LoadAdListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onLoadAd() {
            loads.add(name);
        }

        @Override
        public void onLoadFail(String message) {
            loads.add(name + " failed: " + message);
        }
    }

    private void initialize(String customInfo, WMCustomAdapterProxy... proxies) {
        Map<String, Object> extra = new HashMap<>();
        // customInfo may be null; HashMap accepts a null value, so the proxy sees the key with no
        // string.
        extra.put("custom_info", customInfo);
        for (WMCustomAdapterProxy proxy : proxies) {
            proxy.initializeADN(activity.getApplication(), extra);
        }
    }

    private static Map<String, Object> placement(String placementId) {
        // The adapters look the placement up under the key placementId.
        return Collections.singletonMap("placementId", placementId);
    }

    private static List<String> reports() {
        // Only the message text is kept; Robolectric clears ShadowLog between tests, so indexes
        // count from this test's first report.
        return ShadowLog.getLogsForTag(WMCustomAdapterProxy.LOG_TAG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }
}
