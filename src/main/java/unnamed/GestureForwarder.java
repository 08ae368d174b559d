/*
 * Passes gaze events on to the activity. Entering records the node as the pressed button, each
 * position update stores the hit angles, and leaving sets both back to null. Angles are set only
 * by onPosition, never by onEnter.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class GestureForwarder implements ProjectionListener {

    final PlayActivity activity;

    public GestureForwarder(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public GestureForwarder(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
        PlayActivity.setPressedButton(activity, null);
        PlayActivity.setGazeAngles(activity, null);
    }

    @Override
    public final void onEnter(final SceneNode node) {
        PlayActivity.setPressedButton(activity, node);
    }

    @Override
    public final void onPosition(final float[] angles) {
        PlayActivity.setGazeAngles(activity, angles);
    }
}
