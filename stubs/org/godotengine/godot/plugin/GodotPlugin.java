// Stand-in for Godot's GodotPlugin base class. The engine would hand emitted signals to the
// game's scripts; here each accepted signal is written to the log under the tag "GodotPlugin".
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    public static final String LOG_TAG = "GodotPlugin";
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public abstract String getPluginName();

    public abstract Set<SignalInfo> getPluginSignals();

    public void onMainResume() {
    }

    public void onMainPause() {
    }

    public void onMainDestroy() {
    }

    /** Refuses, as the engine does, a signal the plugin does not list. */
    protected void emitSignal(SignalInfo signal, Object... args) {
        if (getPluginSignals().stream().noneMatch(s -> s.getName().equals(signal.getName()))) {
            Log.w(LOG_TAG, getPluginName() + " refused signal " + signal.getName() + Arrays.toString(args));
            return;
        }
        Log.i(LOG_TAG, getPluginName() + " signal " + signal.getName() + Arrays.toString(args));
    }
}
