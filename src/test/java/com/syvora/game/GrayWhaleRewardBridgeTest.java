/*
 * Checks GrayWhaleRewardBridge, built from the manifest by GodotHostExample.loadPlugin, by calling
 * its public methods and lifecycle hooks and reading back the status and reward signals it logs
 * under GodotPlugin.LOG_TAG. Each test gets a new activity and bridge, with the WindMillAd started
 * flag cleared, and most reach a ready or loaded bridge through the ready and loaded helpers. The
 * main looper is run by hand with idle or idleFor, so delayed work such as show timeouts and
 * diagnostic watchdogs fires only when the clock is advanced.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hzhj.openads.HJRewardVerify;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.mobads.vivatb.WindMillAd;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrayWhaleRewardBridgeTest {
    /**
     * The consent string initialize accepts; any other string in these tests gives
     * consent_required.
     */
    private static final String CONSENT = "2026-09-25";
    private Activity activity;
    private GrayWhaleRewardBridge bridge;

    @Before
    public void setUp() throws Exception {
        // The mediation stand-in stays started across tests in one sandbox, as in one process.
        field(WindMillAd.class, "init").set(WindMillAd.sharedAds(), false);
        // Window focus is set so the bridge treats the game window as in front once resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        bridge = (GrayWhaleRewardBridge) GodotHostExample.loadPlugin(activity);
    }

    @Test
    public void configureTakesDigitIdsWhileIdleBeforeStart() {
        // Ids must be digits only and neither may be null; before start they may be replaced, as
        // the next two calls show.
        assertFalse(bridge.configure("12a", "34"));
        assertFalse(bridge.configure("12", null));
        assertTrue(bridge.configure("11", "22"));
        assertTrue(bridge.configure("12", "34"));
        ready();
        // Once ready, repeating the same ids is accepted but different ids are refused.
        assertTrue(bridge.configure("12", "34"));
        assertFalse(bridge.configure("11", "22"));
    }

    @Test
    public void initializeWaitsForForegroundThenReportsReady() {
        bridge.configure("12", "34");
        // Called before onMainResume, so the bridge only reports waiting_for_foreground and starts
        // on the later resume.
        bridge.initialize(CONSENT, 20, true);
        idle();
        assertEquals(List.of("waiting_for_foreground"), statuses());
        bridge.onMainResume();
        idle();
        assertEquals(List.of("waiting_for_foreground", "initializing", "ready"), statuses());
        assertEquals("ready", bridge.getStatus());
    }

    @Test
    public void initializeRefusesMissingConfigurationConsentOrAge() {
        bridge.onMainResume();
        bridge.initialize(CONSENT, 20, true);
        bridge.configure("12", "34");
        // Initialize before configure gives initialization_failed; after configure a wrong consent
        // gives consent_required and ages -1 and 131 give age_required, while 20 and 21 are
        // accepted elsewhere.
        bridge.initialize("2025-01-01", 20, true);
        bridge.initialize(CONSENT, -1, true);
        bridge.initialize(CONSENT, 131, true);
        idle();
        assertEquals(List.of("initialization_failed", "consent_required", "age_required", "age_required"), statuses());
    }

    @Test
    public void loadRewardLoadsAnAdForThePlacement() {
        ready();
        // The padded user id is accepted; getMessage then holds the placement id 34 from
        // configure, which onVideoAdLoadSuccess returns.
        bridge.loadReward(" user-1 ");
        idle();
        assertEquals(List.of("initializing", "ready", "loading", "loaded"), statuses());
        assertEquals("34", bridge.getMessage());
        assertTrue(bridge.isRewardLoaded());
    }

    @Test
    public void loadRewardRefusesRequestsTheBridgeCannotServe() {
        // Before initialize this gives consent_required; the later calls give invalid_user for a
        // blank id and background_blocked while paused.
        bridge.loadReward("user-1");
        ready();
        bridge.loadReward("  ");
        bridge.onMainPause();
        bridge.loadReward("user-1");
        bridge.onMainResume();
        bridge.loadReward("user-1");
        idle();
        // A second load while one ad is loaded gives request_rejected and leaves that ad loaded.
        bridge.loadReward("user-2");
        idle();
        assertEquals(List.of("consent_required", "initializing", "ready", "invalid_user", "background_blocked",
                "ready", "loading", "loaded", "request_rejected"), statuses());
        assertTrue(bridge.isRewardLoaded());
    }

    @Test
    public void showRewardPlaysTheAdAndRewardsIt() {
        loaded();
        bridge.showReward();
        idleFor(2);
        // The first four statuses belong to ready and loaded; the two-second idle lets the show's
        // signals arrive.
        assertEquals(List.of("showing", "play_started", "play_ended", "closed"), statuses().subList(4, 8));
        List<String> rewards = signals("gray_whale_reward");
        assertEquals(1, rewards.size());
        assertTrue(rewards.get(0).endsWith(", true]"));
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void showRewardNeedsALoadedAdAndTheGameWindow() {
        ready();
        bridge.showReward();
        idle();
        assertEquals("not_loaded", bridge.getStatus());
        bridge.loadReward("user-1");
        idle();
        bridge.onMainPause();
        bridge.showReward();
        // A show while paused waits for the foreground; it is still waiting after 44 seconds and
        // reports show_timeout by 46, dropping the ad.
        idleFor(44);
        assertEquals("waiting_for_foreground", bridge.getStatus());
        idleFor(2);
        assertEquals("show_timeout", bridge.getStatus());
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void verifiedTransactionIsRewardedOnceAndReleasedRequestsAreIgnored() throws Exception {
        loaded();
        // Reads the bridge's private rewardAd, then the listener it gave the ad, so SDK callbacks
        // can be sent by hand.
        HJOnAdsSdkRewardListener sdk = (HJOnAdsSdkRewardListener) field(com.hzhj.openads.HJAdsSdkReward.class, "listener")
                .get(field(GrayWhaleRewardBridge.class, "rewardAd").get(bridge));
        // Expected: a verified transaction is signalled once however often it repeats, while the
        // unverified txn-2 is signalled each time.
        sdk.onVideoRewarded("txn-1", new HJRewardVerify(true));
        sdk.onVideoRewarded("txn-1", new HJRewardVerify(true));
        sdk.onVideoRewarded("txn-2", new HJRewardVerify(false));
        sdk.onVideoRewarded("txn-2", new HJRewardVerify(false));
        idle();
        bridge.cancelRewardRequest();
        // After cancelRewardRequest both the late reward and the late load success are ignored: no
        // new signal, status ready, nothing loaded.
        sdk.onVideoRewarded("txn-3", new HJRewardVerify(true));
        sdk.onVideoAdLoadSuccess("34");
        idleFor(2);
        assertEquals(List.of("gray_whale_reward[txn-1, true]", "gray_whale_reward[txn-2, false]",
                "gray_whale_reward[txn-2, false]"), signals("gray_whale_reward"));
        assertEquals("ready", bridge.getStatus());
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void cancelReleasesTheRequestAndIgnoresItsLateCallbacks() {
        // Cancel with no request leaves the status idle.
        bridge.cancelRewardRequest();
        idle();
        assertEquals("idle", bridge.getStatus());
        loaded();
        // cancelPreparation on a loaded ad drops it and goes back to ready.
        bridge.cancelPreparation();
        idle();
        assertEquals("ready", bridge.getStatus());
        assertFalse(bridge.isRewardLoaded());
        bridge.loadReward("user-1");
        // Cancelling right after loadReward ends in ready with no loaded status, even though the
        // load answers synchronously.
        bridge.cancelRewardRequest();
        idle();
        assertEquals(List.of("loading", "ready"), statuses().subList(statuses().size() - 2, statuses().size()));
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void revokedConsentBlocksLaterUse() {
        loaded();
        // Revoking gives consent_revoked_restart_required and unloads the ad; later load and show
        // each give consent_required.
        bridge.revokeConsent();
        bridge.loadReward("user-1");
        bridge.showReward();
        idle();
        List<String> statuses = statuses();
        assertEquals(List.of("consent_revoked_restart_required", "consent_required", "consent_required"),
                statuses.subList(statuses.size() - 3, statuses.size()));
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void destroyedBridgeStaysDestroyed() {
        loaded();
        bridge.onMainDestroy();
        // The empty prefix matches every signal, so this counts all signals up to the destroy.
        int signalsAtDestroy = signals("").size();
        bridge.showReward();
        bridge.cancelPreparation();
        bridge.cancelRewardRequest();
        bridge.revokeConsent();
        bridge.destroy();
        idle();
        // None of these calls may emit a signal once destroyed.
        assertEquals(signalsAtDestroy, signals("").size());
        bridge.onMainResume();
        bridge.initialize(CONSENT, 20, true);
        idle();
        // Resume and initialize do not bring a destroyed bridge back.
        assertEquals("destroyed", bridge.getStatus());
        assertFalse(bridge.isRewardLoaded());
    }

    @Test
    public void diagnosticsWriteAllowedLinesRotateAndSnapshotInitialization() throws Exception {
        File log = new File(activity.getExternalFilesDir(null), "diagnostics/reward_ad_init.log");
        log.getParentFile().mkdirs();
        // A 1 MiB file of zero bytes makes the next write rotate it to reward_ad_init.log.1, which
        // the later check expects to be at least that size.
        Files.write(log.toPath(), new byte[1024 * 1024]);
        // An unlisted event name and an unlisted status value are expected to be dropped; only the
        // third call's line is written.
        bridge.recordDiagnosticEvent("script_event", "loading", "loading");
        bridge.recordDiagnosticEvent("request_start", "loading", "hacked");
        bridge.recordDiagnosticEvent("request_start", "loading", "loading");
        String text = awaitLog(log, "event=request_start");
        assertFalse(text.contains("script_event") || text.contains("hacked"));
        assertTrue(new File(log.getParentFile(), "reward_ad_init.log.1").length() >= 1024 * 1024);
        ready();
        // Advancing 31 seconds lets the watchdog entries for 5, 15 and 30 seconds after initialize
        // be written.
        idleFor(31);
        awaitLog(log, "event=watchdog_30s");
        text = awaitLog(log, "event=watchdog_15s");
        assertTrue(text.contains("event=watchdog_5s"));
    }

    private void ready() {
        // Configure, resume, then initialize, so the bridge reaches ready without waiting for the
        // foreground.
        bridge.configure("12", "34");
        bridge.onMainResume();
        bridge.initialize(CONSENT, 20, true);
        idle();
    }

    private void loaded() {
        ready();
        bridge.loadReward("user-1");
        idle();
    }

    private void idle() {
        // Runs tasks already due without moving the clock; idleFor also moves it, firing delayed
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The signals the plugin emitted whose text starts with the prefix, e.g. "gray_whale_reward[txn, true]". */
    private List<String> signals(String prefix) {
        // Eight is the length of " signal ", so a message containing " signal
        // gray_whale_status[ready, …]" gives "gray_whale_status[ready, …]".
        return ShadowLog.getLogsForTag(GodotPlugin.LOG_TAG).stream()
                .map(item -> item.msg.substring(item.msg.indexOf(" signal ") + 8))
                .filter(signal -> signal.startsWith(prefix))
                .collect(Collectors.toList());
    }

    private List<String> statuses() {
        // Takes the text between the bracket and the first comma, so "gray_whale_status[loaded,
        // 34]" gives "loaded".
        return signals("gray_whale_status[").stream()
                .map(signal -> signal.substring(signal.indexOf('[') + 1, signal.indexOf(',')))
                .collect(Collectors.toList());
    }

    /** The diagnostics are written on their own thread; waits for the expected line. */
    private static String awaitLog(File log, String expected) throws Exception {
        String text = "";
        // At most 250 tries of 20 ms, about five seconds; a missing file counts as empty and the
        // whole file is re-read each try.
        for (int tries = 0; tries < 250 && !text.contains(expected); tries++) {
            Thread.sleep(20);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        }
        assertTrue("missing " + expected + " in " + text, text.contains(expected));
        return text;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in owner itself; setAccessible opens private
        // ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
