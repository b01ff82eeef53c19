// Stand-in for the Godot engine's Godot class (the engine does not run here): it only holds the
// Activity the game runs in, which plugins reach through getActivity().
package org.godotengine.godot;

import android.app.Activity;

public class Godot {
    private final Activity activity;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
