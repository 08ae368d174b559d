/*
 * Zooms in while the gaze rests on its node. Each onPosition call adds zoomStep to the activity's
 * field of view, capped at max_fov, then queues ZoomInUpdateTask to pass the value to the renderer
 * on the GL thread. Enter and leave do nothing.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;
import net.ralvomex.vr.R;

public final class ZoomInListener implements ProjectionListener {

    final PlayActivity activity;

    private float maxFov;

    private float zoomStep;

    public ZoomInListener(final PlayActivity playActivity) {
        activity = playActivity;
        maxFov = activity.getResources().getInteger(R.integer.max_fov);
        // zoom_speed is scaled by 0.01, so a value of 50 would add 0.5 per call.
        zoomStep = activity.getResources().getInteger(R.integer.zoom_speed) * 0.01f;
    }

    public ZoomInListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
    }

    @Override
    public final void onEnter(final SceneNode node) {
    }

    @Override
    public final void onPosition(final float[] angles) {
        PlayActivity.setFov(activity, Math.min(maxFov, PlayActivity.getFov(activity) + zoomStep));
        PlayActivity.getCardboardView(activity).queueEvent(new ZoomInUpdateTask(this));
    }
}
