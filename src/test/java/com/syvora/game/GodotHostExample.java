/*
 * Plays Godot's side in one run: reads src/main/AndroidManifest.xml, instantiates the plugin class
 * it registers with a Godot built on a test activity, and calls the bridge in the order a game
 * script would (configure, resume, initialize, load, show). Each call goes through step, which
 * advances the main looper clock by two seconds and prints the signals logged under
 * GodotPlugin.LOG_TAG since the last step. loadPlugin is also used by GrayWhaleRewardBridgeTest to
 * build its bridge.
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does Godot's part: creates the plugin that the app manifest registers and calls it as a game
 * script would, printing each signal. Run with: mvn -q test -Dtest=GodotHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {
    /**
     * meta-data names starting with this prefix mark Godot plugin entries; the entry's value is
     * the plugin class.
     */
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";
    private int printed;

    /** Creates the plugin named by the manifest's meta-data, as Godot does at start. */
    static GodotPlugin loadPlugin(Activity activity) throws Exception {
        // The path is relative, so it resolves against the working directory and only works when
        // run from the module root.
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("meta-data");
        for (int index = 0; index < entries.getLength(); index++) {
            Element entry = (Element) entries.item(index);
            // The default DocumentBuilderFactory is not namespace aware, so the attribute is
            // matched by its literal qualified name; the first matching entry wins.
            if (entry.getAttribute("android:name").startsWith(PLUGIN_PREFIX)) {
                // The plugin class must have a public constructor taking a Godot.
                return (GodotPlugin) Class.forName(entry.getAttribute("android:value"))
                        .getConstructor(Godot.class).newInstance(new Godot(activity));
            }
        }
        throw new IllegalStateException("The manifest registers no Godot plugin.");
    }

    @Test
    public void run() throws Exception {
        // Window focus is given so the bridge sees the game window as focused.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // The cast assumes the manifest registers GrayWhaleRewardBridge.
        GrayWhaleRewardBridge bridge = (GrayWhaleRewardBridge) loadPlugin(activity);
        step(() -> System.out.println("configure: " + bridge.configure("5201314", "8800123")));
        // Resuming before initialize avoids the waiting_for_foreground status the bridge reports
        // when started in the background.
        step(bridge::onMainResume);
        step(() -> bridge.initialize("2026-09-25", 21, false));
        step(() -> bridge.loadReward("player-42"));
        step(bridge::showReward);
        System.out.println("final status: " + bridge.getStatus());
    }

    private void step(Runnable call) {
        call.run();
        // Advancing the clock two seconds lets delayed work, such as the show's signals, run
        // before the signals are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<ShadowLog.LogItem> signals = ShadowLog.getLogsForTag(GodotPlugin.LOG_TAG);
        for (; printed < signals.size(); printed++) {
            System.out.println(signals.get(printed).msg);
        }
    }
}
