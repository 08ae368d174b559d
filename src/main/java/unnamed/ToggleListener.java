/*
 * Tracks gaze on one node: entering sets the activity's gaze-active flag and leaving clears it, so
 * the flag is true only while the node is targeted.
 */
package unnamed;

import net.ralvomex.vr.MenuActivity;

public final class ToggleListener implements VisibilityListener {
    final MenuActivity activity;

    public ToggleListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public ToggleListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onLeave() {
        MenuActivity.setGazeActive(activity, false);
    }

    @Override
    public final void onEnter(SceneNode sceneNode) {
        MenuActivity.setGazeActive(activity, true);
    }
}
