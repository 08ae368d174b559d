package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PanelToggleListener implements VisibilityListener {
    final PlayActivity activity;

    public PanelToggleListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public PanelToggleListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
        // Leaving marks the menu inactive and hides the highlight. An open panel (currentIndex 1) is
        // reset to 0 before the dimmer reverse is posted.
        PlayActivity.setMenuActive(activity, false);
        PlayActivity.getMenu(activity).scenes[8].children[1].visible = false;
        if (PlayActivity.getMenu(activity).currentIndex == 1) {
            PlayActivity.getMenu(activity).currentIndex = 0;
            PlayActivity.getHandler(activity).post(new AnimationReverseTask(this));
        }
    }

    @Override
    public final void onEnter(final SceneNode node) {
        PlayActivity.getMenu(activity).scenes[8].children[1].visible = true;
        // Marks the menu active only after the highlight is shown.
        PlayActivity.setMenuActive(activity, true);
    }
}
