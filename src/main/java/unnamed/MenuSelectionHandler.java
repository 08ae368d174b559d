package unnamed;

import net.ralvomex.vr.MenuActivity;

public final class MenuSelectionHandler implements VisibilityListener {

    final MenuActivity activity;

    public MenuSelectionHandler(MenuActivity activity) {
        this.activity = activity;
    }

    public MenuSelectionHandler(MenuActivity activity, byte unused) {
        this(activity);
    }

    /**
     * Acts only while the gaze is on the panel. It records the gazed thumb's URI and queues the "play"
     * action.
     */
    @Override
    public void onEnter(SceneNode node) {
        if (MenuActivity.isGazeActive(activity)) {
            MenuActivity.setSelectedVideoUri(activity, activity.getThumbUri(node.toString()));
            MenuActivity.setPendingAction(activity, "play");
        }
    }

    @Override
    public void onLeave() {
        MenuActivity.setSelectedVideoUri(activity, null);
        MenuActivity.setPendingAction(activity, null);
    }
}
