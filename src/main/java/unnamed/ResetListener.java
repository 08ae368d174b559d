/*
 * Sets the activity's pending action to "reset" when the node is entered and back to null when it
 * is left, so the action stays pending only while the node is targeted.
 */
package unnamed;

import net.ralvomex.vr.MenuActivity;

public final class ResetListener implements VisibilityListener {
    final MenuActivity activity;

    public ResetListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public ResetListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onLeave() {
        MenuActivity.setPendingAction(activity, null);
    }

    @Override
    public final void onEnter(SceneNode sceneNode) {
        MenuActivity.setPendingAction(activity, "reset");
    }
}
