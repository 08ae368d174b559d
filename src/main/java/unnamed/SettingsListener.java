package unnamed;

import net.ralvomex.vr.MenuActivity;

/**
 * The pending action is "settings" only while the node is entered, and leaving resets it to null.
 */
public final class SettingsListener implements VisibilityListener {
    final MenuActivity activity;

    public SettingsListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public SettingsListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onLeave() {
        MenuActivity.setPendingAction(activity, null);
    }

    @Override
    public final void onEnter(SceneNode sceneNode) {
        MenuActivity.setPendingAction(activity, "settings");
    }
}
