/*
 * Tracks the button node under the gaze: entering stores the node as the activity's pressed
 * button, and leaving resets it to null.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayItemCallback implements VisibilityListener {

    final PlayActivity activity;

    public PlayItemCallback(PlayActivity activity) {
        this.activity = activity;
    }

    public PlayItemCallback(PlayActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onEnter(SceneNode node) {
        PlayActivity.setPressedButton(activity, node);
    }

    @Override
    public void onLeave() {
        PlayActivity.setPressedButton(activity, null);
    }
}
