/*
 * Zooms out while the gaze rests on its node. Each onPosition call subtracts zoomStep from the
 * activity's field of view, floored at min_fov, then queues ZoomOutUpdateTask to apply it on the
 * GL thread. Enter and leave do nothing.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;
import net.ralvomex.vr.R;

public final class ZoomOutListener implements ProjectionListener {

    final PlayActivity activity;

    private float minFov;

    private float zoomStep;

    public ZoomOutListener(final PlayActivity playActivity) {
        activity = playActivity;
        minFov = activity.getResources().getInteger(R.integer.min_fov);
        // zoom_speed is scaled by 0.01, so a value of 50 would remove 0.5 per call.
        zoomStep = activity.getResources().getInteger(R.integer.zoom_speed) * 0.01f;
    }

    public ZoomOutListener(final PlayActivity playActivity, final byte unused) {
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
        PlayActivity.setFov(activity, Math.max(minFov, PlayActivity.getFov(activity) - zoomStep));
        PlayActivity.getCardboardView(activity).queueEvent(new ZoomOutUpdateTask(this));
    }
}
