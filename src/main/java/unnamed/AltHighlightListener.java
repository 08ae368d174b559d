/*
 * Shows child 1 of menu scene 8 while the gaze is on the watched node and hides it again on leave.
 * It keeps no state beyond the activity, so repeated enters or leaves just set the same flag
 * again.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class AltHighlightListener implements VisibilityListener {
    final PlayActivity activity;

    public AltHighlightListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public AltHighlightListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
        PlayActivity.getMenu(activity).scenes[8].children[1].visible = false;
    }

    @Override
    public final void onEnter(final SceneNode node) {
        PlayActivity.getMenu(activity).scenes[8].children[1].visible = true;
    }
}
