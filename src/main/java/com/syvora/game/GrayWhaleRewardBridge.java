/*
 * Bridges a rewarded-video ad SDK to Godot scripts, which call configure, then initialize with
 * consent and age, then loadReward and showReward, and receive progress as status signals plus
 * reward signals. All state changes happen on the UI thread, either through runOnUiThread or the
 * main-looper handler, and every change is reported through publish. Two counters guard against
 * stale work: initAttempt discards outdated SDK-start callbacks and timeouts, and generation
 * discards outdated load, show and close callbacks. A separate background thread appends
 * diagnostic lines and thread snapshots to a size-capped log file.
 */
package com.syvora.game;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.hzhj.openads.HJAdsSdk;
import com.hzhj.openads.HJAdsSdkReward;
import com.hzhj.openads.HJRewardVerify;
import com.hzhj.openads.domain.HJAdError;
import com.hzhj.openads.listener.HJOnAdsSdkRewardListener;
import com.hzhj.openads.req.HJRewardAdRequest;
import com.mobads.vivatb.WindMillAd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

public final class GrayWhaleRewardBridge extends GodotPlugin {
	private static final String TAG = "GrayWhaleRewardBridge";
	private static final long LOAD_TIMEOUT_MS = 30_000L;
	private static final long INIT_TIMEOUT_MS = 30_000L;
	/**
	 * Show timeout of 180 s, armed right after show() and re-armed in full on resume, because
	 * onMainPause cancels it.
	 */
	private static final long SHOW_TIMEOUT_MS = 180_000L;
	/**
	 * initialize accepts only this exact consent string; any other value publishes
	 * consent_required.
	 */
	private static final String CONSENT_VERSION = "2026-09-25";
	/**
	 * Once the diagnostic log reaches 1,048,576 bytes it is renamed to a single backup before the
	 * next write.
	 */
	private static final long DIAGNOSTIC_MAX_BYTES = 1024L * 1024L;
	private static final int DIAGNOSTIC_MAX_FRAMES = 48;
	/**
	 * Allowlists checked by diagnosticMigration; a call whose event, stage or status falls outside
	 * these sets writes nothing.
	 */
	private static final Set<String> DIAGNOSTIC_EVENTS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"request_start", "stage_loading", "stage_showing", "bridge_status", "cancel_requested",
			"request_early_failure", "request_finish_ok", "request_finish_failure", "request_ui_start",
			"request_ui_return_ok", "request_ui_return_failure", "request_result_ok", "request_result_failure",
			"auth_dialog_shown", "auth_accepted", "auth_rejected", "auth_save_failed",
			"native_load_entry", "native_load_handler", "native_show_entry", "native_show_handler", "native_publish")));
	private static final Set<String> DIAGNOSTIC_STAGES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"idle", "initializing", "ready", "loading", "loaded", "showing", "destroyed")));
	private static final Set<String> DIAGNOSTIC_STATUSES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"idle", "waiting_for_foreground", "initializing", "ready", "loading", "loaded", "showing",
			"play_started", "play_ended", "closed", "initialization_failed", "load_failed", "show_failed",
			"load_timeout", "show_timeout", "background_blocked", "request_rejected", "not_loaded", "cancelled",
			"destroyed", "consent_required", "age_required", "invalid_user", "consent_revoked_restart_required",
			"request_in_progress", "recovery_in_progress", "authorization_required", "sdk_unavailable",
			"save_failed", "not_verified", "initialization_wait_timeout", "load_wait_timeout")));

	/**
	 * Status signal arguments are (status, message); the reward signal's are (transaction id,
	 * verified flag).
	 */
	private static final SignalInfo STATUS_SIGNAL =
			new SignalInfo("gray_whale_status", String.class, String.class);
	private static final SignalInfo REWARD_SIGNAL =
			new SignalInfo("gray_whale_reward", String.class, Boolean.class);
	private static final Set<SignalInfo> SIGNALS = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(STATUS_SIGNAL, REWARD_SIGNAL)));
	/**
	 * Empty until configure accepts all-digit ids; initialize refuses to run while either id is
	 * empty.
	 */
	private volatile String appId = "";
	private volatile String rewardPlacementId = "";

	private enum State {
		IDLE,
		INITIALIZING,
		READY,
		LOADING,
		LOADED,
		SHOWING,
		DESTROYED
	}

	/**
	 * Init callbacks, deferred show retries, timeouts and ad callbacks are all posted here, so
	 * they run on the main thread one at a time.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written into every log line, so lines from different bridge instances in one process can be
	 * told apart.
	 */
	private final int diagnosticInstanceId = System.identityHashCode(this);
	private final Object diagnosticLock = new Object();
	private HandlerThread diagnosticThread;
	private Handler diagnosticHandler;
	private File diagnosticFile;
	/**
	 * Set once by shutdownDiagnostics; after that, ensureDiagnosticHandler returns null and no new
	 * log thread is created.
	 */
	private volatile boolean diagnosticClosed;

	private volatile boolean consentGranted;
	private volatile boolean foreground;
	private volatile boolean sdkStarted;
	private volatile State state = State.IDLE;
	private volatile String status = "idle";
	private volatile String message = "";
	/**
	 * Age and personalization captured by initialize and applied only when the SDK start actually
	 * runs, which may be later, on resume.
	 */
	private int pendingAge;
	private boolean pendingPersonalized;
	/**
	 * Incremented for each start attempt and by revokeConsent and destroy; finishInitialization
	 * ignores any callback or timeout carrying an older number.
	 */
	private int initAttempt;
	/**
	 * Incremented by loadReward, releaseReward and finishClosed; ad callbacks, timeouts and show
	 * retries capture the value current when they were created and do nothing once it changes.
	 */
	private int generation;
	private HJAdsSdkReward rewardAd;
	private Runnable timeoutTask;
	private Runnable initTimeoutTask;
	private Runnable pendingShowTask;
	/**
	 * Keys of verified rewards already emitted, so a repeated verified callback with the same key
	 * emits no second reward signal.
	 */
	private final Set<String> rewardedTransactions = new HashSet<String>();

	public GrayWhaleRewardBridge(Godot godot) {
		super(godot);
	}

	/**
	 * Same ids as already stored returns true without changes. Otherwise ids are accepted only
	 * before the SDK starts, while IDLE, and when both are all digits: ("123", "456") is stored,
	 * while "12a" or "" returns false.
	 */
	@UsedByGodot
	public boolean configure(String appId, String rewardPlacementId) {
		if (!this.appId.isEmpty() && this.appId.equals(appId) && this.rewardPlacementId.equals(rewardPlacementId)) {
			return true;
		}
		if (sdkStarted || state != State.IDLE || appId == null || rewardPlacementId == null
				|| !appId.matches("[0-9]+") || !rewardPlacementId.matches("[0-9]+")) {
			return false;
		}
		this.appId = appId;
		this.rewardPlacementId = rewardPlacementId;
		return true;
	}

	@Override
	public String getPluginName() {
		return TAG;
	}

	@Override
	public Set<SignalInfo> getPluginSignals() {
		return SIGNALS;
	}

	@Override
	public void onMainResume() {
		foreground = true;
		diagnosticEvent("lifecycle_resume_entry", initAttempt);
		runOnUiThread(() -> {
			diagnosticEvent("lifecycle_resume_handler", initAttempt);
			startSdkIfAllowed();
			if (state == State.SHOWING) {
				scheduleTimeout(generation, State.SHOWING, SHOW_TIMEOUT_MS, "show_timeout");
			}
		});
	}

	@Override
	public void onMainPause() {
		foreground = false;
		diagnosticEvent("lifecycle_pause_entry", initAttempt);
		runOnUiThread(() -> {
			diagnosticEvent("lifecycle_pause_handler", initAttempt);
			if (state == State.SHOWING) {
				cancelTimeout();
			}
		});
	}

	@Override
	public void onMainDestroy() {
		destroy();
	}

	@UsedByGodot
	public void initialize(final String consentVersion, final int age, final boolean personalized) {
		if (appId.isEmpty() || rewardPlacementId.isEmpty()) {
			publish("initialization_failed", "Application ad configuration is missing.");
			return;
		}
		diagnosticEvent("initialize_entry", initAttempt);
		// Snapshots are tagged initAttempt + 1, the number the upcoming start attempt will take,
		// and are scheduled only when the arguments would pass validation.
		if (CONSENT_VERSION.equals(consentVersion) && age >= 0 && age <= 130) {
			scheduleDiagnosticSnapshots(initAttempt + 1);
		}
		runOnUiThread(() -> {
			diagnosticEvent("initialize_handler", initAttempt);
			if (!CONSENT_VERSION.equals(consentVersion)) {
				publish("consent_required", "Privacy consent is required before ads initialize.");
				return;
			}
			if (age < 0 || age > 130) {
				publish("age_required", "A valid age must be supplied explicitly.");
				return;
			}
			if (state == State.DESTROYED) {
				publish("destroyed", "The ads bridge has been destroyed.");
				return;
			}
			consentGranted = true;
			pendingAge = age;
			pendingPersonalized = personalized;
			if (reconcileSdkReady("initialize")) {
				return;
			}
			if (sdkStarted) {
				// The SDK is already started; report the current status instead of starting it again.
				publish(state == State.IDLE ? "ready" : status, message);
				return;
			}
			if (!foreground) {
				publish("waiting_for_foreground", "Ads will initialize when the game returns to foreground.");
				return;
			}
			startSdkIfAllowed();
		});
	}

	/**
	 * Reached from initialize and onMainResume; the guard allows one start at a time and none
	 * without consent, in background, or after destroy.
	 */
	private void startSdkIfAllowed() {
		if (reconcileSdkReady("start")) {
			return;
		}
		if (!consentGranted || sdkStarted || !foreground || state == State.INITIALIZING || state == State.DESTROYED) {
			return;
		}
		try {
			// The attempt number is captured by both SDK callbacks and the timeout, so a result
			// from an earlier attempt fails the check in finishInitialization.
			final int attempt = initAttempt + 1;
			initAttempt = attempt;
			diagnosticEvent("init_attempt_begin", attempt);
			Log.i(TAG, "init_start attempt=" + attempt + " foreground=" + foreground);
			HJAdsSdk sdk = HJAdsSdk.sharedAds();
			diagnosticEvent("sdk_shared_ready", attempt);
			// Adult flag comes from the stored age: 18 gives true, 17 gives false.
			sdk.setAdult(pendingAge >= 18);
			sdk.setPersonalizedAdvertisingOn(pendingPersonalized);
			sdk.setDebugEnable(false);
			state = State.INITIALIZING;
			publish("initializing", "Reward ads are initializing.");
			sdk.setWindMillAdInitListener(new WindMillAd.WindMillAdInitListener() {
				@Override
				public void onInitSuccess() {
					diagnosticEvent("sdk_callback_success_entry", attempt);
					mainHandler.post(() -> finishInitialization(attempt, true, ""));
				}

				@Override
				public void onInitFailed(int errorCode, String errorMessage) {
					diagnosticEvent("sdk_callback_failure_entry", attempt);
					mainHandler.post(() -> finishInitialization(attempt, false,
							errorCode + ": " + (errorMessage == null ? "" : errorMessage)));
				}
			});
			diagnosticEvent("sdk_listener_registered", attempt);
			// The timeout is posted before startWithAppId, so a start that never calls back still
			// reaches finishInitialization after 30 s.
			initTimeoutTask = () -> finishInitialization(attempt, false, "Ads initialization timed out.");
			mainHandler.postDelayed(initTimeoutTask, INIT_TIMEOUT_MS);
			Application application = getActivity().getApplication();
			diagnosticEvent("sdk_start_call", attempt);
			sdk.startWithAppId(application, appId);
			diagnosticEvent("sdk_start_return", attempt);
		} catch (RuntimeException exception) {
			diagnosticEvent("sdk_start_runtime_exception", initAttempt);
			state = State.IDLE;
			publish("initialization_failed", safeMessage(exception));
		}
	}

	/**
	 * Shared by success, failure and timeout; whichever runs first moves state out of
	 * INITIALIZING, and later arrivals stop at the guard. Failure returns to IDLE with sdkStarted
	 * false, allowing a retry.
	 */
	private void finishInitialization(int attempt, boolean success, String failure) {
		diagnosticEvent(success ? "init_finish_success_entry" : "init_finish_failure_entry", attempt);
		if (attempt != initAttempt || state != State.INITIALIZING || !consentGranted) {
			return;
		}
		Log.i(TAG, "init_finish attempt=" + attempt + " success=" + success);
		cancelInitTimeout();
		sdkStarted = success;
		state = success ? State.READY : State.IDLE;
		publish(success ? "ready" : "initialization_failed",
				success ? "Reward ads are ready to load." : failure);
	}

	@UsedByGodot
	public void loadReward(final String userId) {
		diagnosticMigration("native_load_entry", "loading", status);
		runOnUiThread(() -> {
			diagnosticMigration("native_load_handler", "loading", status);
			if (!requireUsableForeground("load")) {
				return;
			}
			if (state == State.LOADING || state == State.LOADED || state == State.SHOWING) {
				publish("request_rejected", "A reward request is already active.");
				return;
			}
			if (userId == null || userId.trim().isEmpty()) {
				publish("invalid_user", "A non-empty reward user id is required.");
				return;
			}
			// The generation is bumped before the ad is built, so its listener binds to this
			// request only.
			final int requestGeneration = ++generation;
			try {
				HJRewardAdRequest request = new HJRewardAdRequest(rewardPlacementId, userId.trim(), Collections.emptyMap());
				rewardAd = new HJAdsSdkReward(getActivity(), request, listener(requestGeneration));
				state = State.LOADING;
				publish("loading", "Reward ad is loading.");
				rewardAd.loadAd();
				// Armed after loadAd; a load callback is re-posted through onCallback and so runs
				// after this block, where cancelTimeout finds this task.
				scheduleTimeout(requestGeneration, State.LOADING, LOAD_TIMEOUT_MS, "load_timeout");
			} catch (RuntimeException exception) {
				recover(requestGeneration, "load_failed", safeMessage(exception));
			}
		});
	}

	@UsedByGodot
	public void showReward() {
		diagnosticMigration("native_show_entry", "showing", status);
		runOnUiThread(() -> {
			diagnosticMigration("native_show_handler", "showing", status);
			if (pendingShowTask != null || state == State.SHOWING) {
				return;
			}
			showWhenFocused(generation, SystemClock.elapsedRealtime() + 45_000L);
		});
	}

	/**
	 * Retries every 100 ms until the game is in foreground with window focus. Called at time t, it
	 * keeps retrying until t + 45000 ms, then recovers with show_timeout. The retry task clears
	 * pendingShowTask first, because this run is that task.
	 */
	private void showWhenFocused(final int expectedGeneration, final long deadline) {
		pendingShowTask = null;
		if (expectedGeneration != generation || state == State.DESTROYED) {
			return;
		}
		if (!consentGranted || !sdkStarted) {
			publish("consent_required", "Initialize ads after explicit privacy consent first.");
			return;
		}
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			recover(expectedGeneration, "show_failed", "Game activity is unavailable.");
			return;
		}
		if (!foreground || !activity.hasWindowFocus()) {
			if (SystemClock.elapsedRealtime() >= deadline) {
				recover(expectedGeneration, "show_timeout", "Timed out waiting for the game window.");
				return;
			}
			// Publishes the waiting status once per wait, not on every 100 ms retry.
			if (!"waiting_for_foreground".equals(status)) {
				publish("waiting_for_foreground", "Waiting for the system dialog to close.");
			}
			pendingShowTask = () -> showWhenFocused(expectedGeneration, deadline);
			mainHandler.postDelayed(pendingShowTask, 100L);
			return;
		}
		// not_loaded leaves state and the loaded ad untouched, so the script can call showReward
		// again later.
		if (state != State.LOADED || rewardAd == null || !rewardAd.isReady()) {
			publish("not_loaded", "No loaded reward ad is available.");
			return;
		}
		try {
			state = State.SHOWING;
			publish("showing", "Reward ad is showing.");
			rewardAd.show(getActivity(), new HashMap<>());
			scheduleTimeout(generation, State.SHOWING, SHOW_TIMEOUT_MS, "show_timeout");
		} catch (RuntimeException exception) {
			recover(generation, "show_failed", safeMessage(exception));
		}
	}

	@UsedByGodot
	public String getStatus() {
		return status;
	}

	@UsedByGodot
	public String getMessage() {
		return message;
	}

	@UsedByGodot
	public boolean isRewardLoaded() {
		return state == State.LOADED;
	}


	@UsedByGodot
	public void recordDiagnosticEvent(String event, String stage, String statusValue) {
		diagnosticMigration(event, stage, statusValue);
	}

	@UsedByGodot
	public void cancelPreparation() {
		diagnosticEvent("cancel_preparation_entry", initAttempt);
		runOnUiThread(() -> {
			diagnosticEvent("cancel_preparation_handler", initAttempt);
			if (state == State.DESTROYED || state == State.SHOWING) {
				return;
			}
			if (state == State.INITIALIZING) {
				// Initialization is left running; its completion still decides the state.
				publish("initializing", "Reward ad initialization continues in background.");
				return;
			}
			if (state == State.LOADING || state == State.LOADED) {
				releaseReward();
			}
			state = sdkStarted && consentGranted ? State.READY : State.IDLE;
			publish(state == State.READY ? "ready" : "idle", "Reward ad preparation cancelled.");
		});
	}

	@UsedByGodot
	public void cancelRewardRequest() {
		runOnUiThread(() -> {
			if (state == State.DESTROYED) {
				return;
			}
			if (state == State.LOADING || state == State.LOADED || state == State.SHOWING) {
				releaseReward();
			}
			state = sdkStarted && consentGranted ? State.READY : State.IDLE;
			publish(state == State.READY ? "ready" : "idle", "Reward ad request cancelled and reset.");
		});
	}

	@UsedByGodot
	public void revokeConsent() {
		runOnUiThread(() -> {
			if (state == State.DESTROYED) {
				return;
			}
			initAttempt++;
			cancelInitTimeout();
			consentGranted = false;
			releaseReward();
			state = State.IDLE;
			publish("consent_revoked_restart_required",
					"Consent revoked. Restart the app process to stop the initialized SDK completely.");
		});
	}

	@UsedByGodot
	public void destroy() {
		diagnosticEvent("destroy_entry", initAttempt);
		runOnUiThread(() -> {
			diagnosticEvent("destroy_handler", initAttempt);
			if (state == State.DESTROYED) {
				return;
			}
			initAttempt++;
			cancelInitTimeout();
			consentGranted = false;
			foreground = false;
			releaseReward();
			state = State.DESTROYED;
			publish("destroyed", "Bridge resources destroyed; this does not stop SDK-wide collection.");
			shutdownDiagnostics();
		});
	}

	/**
	 * Three watchdog snapshots at 5, 15 and 30 s on the log thread, each deciding when it runs
	 * whether initialization is still pending.
	 */
	private void scheduleDiagnosticSnapshots(int attempt) {
		Handler handler = ensureDiagnosticHandler();
		if (handler == null) {
			return;
		}
		long[] delays = new long[] {5_000L, 15_000L, 30_000L};
		for (long delay : delays) {
			handler.postDelayed(() -> captureDiagnosticThreads(attempt, delay), delay);
		}
	}

	/**
	 * Builds the line on the calling thread, so timestamp, thread and state reflect the caller;
	 * only the file write moves to the log thread. Event names are not checked against the
	 * allowlist.
	 */
	private void diagnosticEvent(String event, int attempt) {
		try {
			Handler handler = ensureDiagnosticHandler();
			if (handler == null) {
				return;
			}
			String line = SystemClock.elapsedRealtime()
					+ " event=" + event
					+ " thread=" + safeThreadName(Thread.currentThread().getName())
					+ " state=" + state.name()
					+ " foreground=" + foreground
					+ " attempt=" + attempt;
			handler.post(() -> appendDiagnosticLine(line));
		} catch (RuntimeException ignored) {
			// Diagnostics must never change game or SDK behavior.
		}
	}

	/**
	 * Stage and status are caller-supplied labels; the line also records the bridge's actual state
	 * and current initAttempt at call time.
	 */
	private void diagnosticMigration(String event, String stage, String statusValue) {
		if (!DIAGNOSTIC_EVENTS.contains(event) || !DIAGNOSTIC_STAGES.contains(stage) || !DIAGNOSTIC_STATUSES.contains(statusValue)) {
			return;
		}
		try {
			Handler handler = ensureDiagnosticHandler();
			if (handler == null) {
				return;
			}
			String line = SystemClock.elapsedRealtime()
					+ " event=" + event
					+ " thread=" + safeThreadName(Thread.currentThread().getName())
					+ " stage=" + stage
					+ " status=" + statusValue
					+ " native_state=" + state.name()
					+ " foreground=" + foreground
					+ " attempt=" + initAttempt;
			handler.post(() -> appendDiagnosticLine(line));
		} catch (RuntimeException ignored) {
			// Migration tracking cannot affect user-visible ad behavior.
		}
	}

	/**
	 * Creates the log thread on first use, under the lock. Returns null after shutdown, or when
	 * there is no activity or external files directory; in those cases the handler stays null, so
	 * the next call tries again.
	 */
	private Handler ensureDiagnosticHandler() {
		synchronized (diagnosticLock) {
			if (diagnosticClosed) {
				return null;
			}
			if (diagnosticHandler != null) {
				return diagnosticHandler;
			}
			try {
				Activity activity = getActivity();
				if (activity == null) {
					return null;
				}
				File externalFilesDir = activity.getExternalFilesDir(null);
				if (externalFilesDir == null) {
					return null;
				}
				File directory = new File(externalFilesDir, "diagnostics");
				if (!directory.exists() && !directory.mkdirs()) {
					return null;
				}
				diagnosticFile = new File(directory, "reward_ad_init.log");
				diagnosticThread = new HandlerThread("RewardAdDiagnostics");
				diagnosticThread.start();
				diagnosticHandler = new Handler(diagnosticThread.getLooper());
				return diagnosticHandler;
			} catch (RuntimeException ignored) {
				diagnosticFile = null;
				return null;
			}
		}
	}

	/**
	 * Writes a watchdog line, then dumps stacks only while the tagged attempt is still pending:
	 * with attempt 1, initAttempt 0 (start not begun) dumps, initAttempt 1 in INITIALIZING dumps,
	 * and initAttempt 1 in READY is skipped. A 15000 ms delay is labeled watchdog_15s.
	 */
	private void captureDiagnosticThreads(int attempt, long delay) {
		appendDiagnosticLine(SystemClock.elapsedRealtime()
				+ " event=watchdog_" + (delay / 1000L) + "s"
				+ " state=" + state.name()
				+ " foreground=" + foreground
				+ " attempt=" + attempt);
		int currentAttempt = initAttempt;
		if (currentAttempt != attempt - 1 && (currentAttempt != attempt || state != State.INITIALIZING)) {
			appendDiagnosticLine("event=watchdog_skipped_not_initializing");
			return;
		}
		Map<Thread, StackTraceElement[]> stacks;
		try {
			stacks = Thread.getAllStackTraces();
		} catch (RuntimeException ignored) {
			appendDiagnosticLine("event=watchdog_stack_unavailable");
			return;
		}
		for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
			Thread thread = entry.getKey();
			StackTraceElement[] frames = entry.getValue();
			if (!isDiagnosticThread(thread, frames)) {
				continue;
			}
			appendDiagnosticLine("thread=" + safeThreadName(thread.getName())
					+ " java_state=" + thread.getState());
			int max = Math.min(frames.length, DIAGNOSTIC_MAX_FRAMES);
			for (int index = 0; index < max; index++) {
				StackTraceElement frame = frames[index];
				appendDiagnosticLine(" at " + frame.getClassName() + "." + frame.getMethodName()
						+ "(" + safeSourceName(frame.getFileName()) + ":" + frame.getLineNumber() + ")");
			}
		}
	}

	/**
	 * Keeps the main thread plus any thread that has a frame from one of the listed SDK package
	 * prefixes.
	 */
	private boolean isDiagnosticThread(Thread thread, StackTraceElement[] frames) {
		if (thread == Looper.getMainLooper().getThread()) {
			return true;
		}
		for (StackTraceElement frame : frames) {
			String className = frame.getClassName();
			if (className.startsWith("com.hzhj.")
					|| className.startsWith("com.mobads.")
					|| className.startsWith("com.qq.e.")
					|| className.startsWith("com.bytedance.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs only on the log thread. When the file reaches the limit, the old backup is deleted and
	 * the current file renamed to .1; if either step fails, the line is dropped rather than
	 * growing the file.
	 */
	private void appendDiagnosticLine(String line) {
		File file = diagnosticFile;
		if (file == null) {
			return;
		}
		try {
			if (file.length() >= DIAGNOSTIC_MAX_BYTES) {
				File backup = new File(file.getParentFile(), "reward_ad_init.log.1");
				if (backup.exists() && !backup.delete()) {
					return;
				}
				if (!file.renameTo(backup)) {
					return;
				}
			}
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
				writer.write("pid=" + android.os.Process.myPid()
						+ " bridge_instance=" + diagnosticInstanceId
						+ " " + line);
				writer.newLine();
			}
		} catch (IOException | RuntimeException ignored) {
			// Diagnostic I/O failures are ignored.
		}
	}

	/**
	 * Maps raw thread names to fixed labels instead of writing them verbatim. Order matters:
	 * "RewardAdDiagnostics" is matched before the broad "ad" test, so it keeps its own label.
	 */
	private String safeThreadName(String rawName) {
		if (rawName == null) {
			return "unknown";
		}
		String lower = rawName.toLowerCase();
		if ("main".equals(lower)) {
			return "main";
		}
		if (lower.contains("godot")) {
			return "godot";
		}
		if (lower.contains("rewardaddiagnostics")) {
			return "reward-ad-diagnostics";
		}
		if (lower.contains("wind") || lower.contains("hj") || lower.contains("sigmob")
				|| lower.contains("gdt") || lower.contains("ad")) {
			return "ad-sdk";
		}
		return "other";
	}

	private String safeSourceName(String rawName) {
		if (rawName == null) {
			return "Unknown";
		}
		// Any character outside letters, digits, underscore, dot and hyphen becomes an underscore,
		// e.g. "My File.java" becomes "My_File.java".
		return rawName.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	/**
	 * Queued but unwritten lines are discarded before the thread quits; the closed flag prevents a
	 * new thread from being created.
	 */
	private void shutdownDiagnostics() {
		synchronized (diagnosticLock) {
			diagnosticClosed = true;
			if (diagnosticHandler != null && diagnosticThread != null) {
				diagnosticHandler.removeCallbacksAndMessages(null);
				diagnosticThread.quitSafely();
				diagnosticHandler = null;
				diagnosticThread = null;
			}
		}
	}

	/**
	 * Every SDK callback is re-posted through onCallback, so it runs on the main thread and only
	 * if this request's generation is still current.
	 */
	private HJOnAdsSdkRewardListener listener(final int requestGeneration) {
		return new HJOnAdsSdkRewardListener() {
			@Override
			public void onVideoAdLoadSuccess(String pid) {
				onCallback(requestGeneration, () -> {
					// A success arriving after the request moved past LOADING is ignored.
					if (state != State.LOADING) {
						return;
					}
					cancelTimeout();
					state = State.LOADED;
					publish("loaded", pid == null ? "" : pid);
				});
			}

			@Override
			public void onVideoAdPlayStart() {
				onCallback(requestGeneration, () -> publish("play_started", "Reward video playback started."));
			}

			@Override
			public void onVideoAdPlayEnd() {
				onCallback(requestGeneration, () -> publish("play_ended", "Reward video playback ended."));
			}

			@Override
			public void onVideoAdClicked() {
				onCallback(requestGeneration, () -> publish("clicked", "Reward ad was clicked."));
			}

			@Override
			public void onVideoRewarded(String transId, HJRewardVerify verify) {
				onCallback(requestGeneration, () -> {
					String safeTransId = transId == null ? "" : transId;
					boolean verified = verify != null && verify.isReward();
					// An empty transaction id falls back to "generation:N", so dedupe still works
					// per request. Unverified callbacks skip dedupe and are always emitted with
					// false.
					String rewardKey = safeTransId.isEmpty() ? ("generation:" + requestGeneration) : safeTransId;
					if (verified && !rewardedTransactions.add(rewardKey)) {
						return;
					}
					emitSignal(REWARD_SIGNAL, safeTransId, verified);
				});
			}

			@Override
			public void onVideoAdClosed() {
				// Close handling is deferred 250 ms; finishClosed checks the generation again,
				// because a cancel can happen in between.
				onCallback(requestGeneration, () -> mainHandler.postDelayed(
						() -> finishClosed(requestGeneration), 250L));
			}

			@Override
			public void onVideoAdLoadError(HJAdError error, String transId) {
				onCallback(requestGeneration, () -> recover(requestGeneration, "load_failed", errorText(error, transId)));
			}

			@Override
			public void onVideoAdPlayError(HJAdError error, String transId) {
				onCallback(requestGeneration, () -> recover(requestGeneration, "show_failed", errorText(error, transId)));
			}
		};
	}

	/**
	 * Detaches the ad before bumping the generation, so neither releaseReward nor late callbacks
	 * from the closed ad touch it; the detached instance is destroyed 1 s later.
	 */
	private void finishClosed(int requestGeneration) {
			if (requestGeneration != generation || state == State.DESTROYED) {
				return;
			}
			cancelTimeout();
			HJAdsSdkReward closedAd = rewardAd;
			rewardAd = null;
			state = sdkStarted && consentGranted ? State.READY : State.IDLE;
			publish("closed", "Reward ad closed.");
			// The closed ad is destroyed after a delay, outside the close callback.
			generation++;
			mainHandler.postDelayed(() -> {
				if (closedAd != null) {
					try {
						closedAd.destroy();
					} catch (RuntimeException exception) {
						Log.w(TAG, "Closed reward ad destroy failed", exception);
					}
				}
		}, 1000L);
	}

	/**
	 * Drops callbacks from a superseded request or after destroy, checked when the post runs, not
	 * when the SDK calls.
	 */
	private void onCallback(final int requestGeneration, final Runnable action) {
		mainHandler.post(() -> {
			if (requestGeneration != generation || state == State.DESTROYED) {
				return;
			}
			action.run();
		});
	}

	/**
	 * Publishes the reason it refuses, so the script sees consent_required or background_blocked
	 * without a separate query.
	 */
	private boolean requireUsableForeground(String action) {
		if (!consentGranted || !sdkStarted) {
			publish("consent_required", "Initialize ads after explicit privacy consent first.");
			return false;
		}
		Activity activity = getActivity();
		if (!foreground || activity == null || activity.isFinishing() || activity.isDestroyed()
				|| !activity.hasWindowFocus()) {
			publish("background_blocked", "Cannot " + action + " a reward ad while backgrounded.");
			return false;
		}
		return true;
	}

	/**
	 * Only one timeout slot exists, so arming a new one replaces the old. The task checks
	 * generation and state, so a load timeout armed for LOADING does nothing once the ad is
	 * LOADED.
	 */
	private void scheduleTimeout(final int expectedGeneration, final State expectedState,
			long timeoutMs, final String timeoutStatus) {
			cancelTimeout();
			timeoutTask = () -> {
				if (generation != expectedGeneration || state != expectedState) {
					return;
				}
			recover(expectedGeneration, timeoutStatus, "Reward ad operation timed out.");
		};
		mainHandler.postDelayed(timeoutTask, timeoutMs);
	}

	/**
	 * Only the first failure for a request publishes: releaseReward bumps the generation, so any
	 * later recover with the same number returns at the guard.
	 */
	private void recover(int expectedGeneration, String failureStatus, String detail) {
			if (expectedGeneration != generation || state == State.DESTROYED) {
				return;
			}
			cancelTimeout();
			releaseReward();
		state = sdkStarted && consentGranted ? State.READY : State.IDLE;
		publish(failureStatus, detail);
	}

	/**
	 * Bumps the generation even when no ad exists, which invalidates pending callbacks, timeouts
	 * and show retries together.
	 */
	private void releaseReward() {
		cancelTimeout();
		if (pendingShowTask != null) {
			mainHandler.removeCallbacks(pendingShowTask);
			pendingShowTask = null;
		}
		generation++;
		if (rewardAd != null) {
			try {
				rewardAd.destroy();
			} catch (RuntimeException exception) {
				Log.w(TAG, "Reward ad destroy failed", exception);
			}
			rewardAd = null;
		}
	}

	private void cancelTimeout() {
		if (timeoutTask != null) {
			mainHandler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}

	private void cancelInitTimeout() {
		if (initTimeoutTask != null) {
			mainHandler.removeCallbacks(initTimeoutTask);
			initTimeoutTask = null;
		}
	}

	/**
	 * If the SDK already reports itself initialized, for example from an earlier start, jumps
	 * straight to READY without waiting for a callback. Skipped during an active request so its
	 * state is not overwritten; returns true only when it published ready.
	 */
	private boolean reconcileSdkReady(String reason) {
		if (!consentGranted || state == State.DESTROYED
				|| state == State.LOADING || state == State.LOADED || state == State.SHOWING) {
			return false;
		}
		try {
			if (!WindMillAd.sharedAds().isInit()) {
				return false;
			}
		} catch (RuntimeException exception) {
			Log.w(TAG, "SDK ready reconciliation failed", exception);
			return false;
		}
		sdkStarted = true;
		cancelInitTimeout();
		state = State.READY;
		Log.i(TAG, "init_reconciled source=" + reason + " attempt=" + initAttempt);
		publish("ready", "Reward ads are ready to load.");
		return true;
	}

	private String errorText(HJAdError error, String transId) {
		// The SDK error's toString, with the transaction id appended when present, e.g. "
		// [transId=abc]".
		String errorText = error == null ? "Unknown SDK error" : error.toString();
		if (transId != null && !transId.isEmpty()) {
			errorText += " [transId=" + transId + "]";
		}
		return errorText;
	}

	private String safeMessage(RuntimeException exception) {
		String value = exception.getMessage();
		// Falls back to the class name when there is no message, e.g. "NullPointerException".
		return value == null || value.isEmpty() ? exception.getClass().getSimpleName() : value;
	}

	/**
	 * Status and message are set before the signal is emitted, so getStatus and getMessage match
	 * it. The diagnostic stage is the lowercase state name; statuses outside the allowlist, such
	 * as "clicked", are still emitted but not logged.
	 */
	private void publish(String newStatus, String newMessage) {
		status = newStatus;
		message = newMessage == null ? "" : newMessage;
		diagnosticMigration("native_publish", state.name().toLowerCase(Locale.ROOT), status);
		Log.i(TAG, "status=" + status);
		emitSignal(STATUS_SIGNAL, status, message);
	}
}
