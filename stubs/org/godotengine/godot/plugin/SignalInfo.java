// Stand-in for Godot's SignalInfo: a signal a plugin declares, known to the engine by its name.
package org.godotengine.godot.plugin;

public final class SignalInfo {
    private final String name;

    public SignalInfo(String signalName, Class<?>... paramTypes) {
        this.name = signalName;
    }

    public String getName() {
        return name;
    }
}
