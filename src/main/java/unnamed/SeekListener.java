/*
 * Seek bar gaze target. When the gaze animation finishes, it converts the first hit angle into a
 * playback position and seeks there. Enter and leave show and hide child 0 of menu scene 8.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class SeekListener implements AnimationListener {
    final PlayActivity activity;

    public SeekListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public SeekListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
    }

    @Override
    public final void onEnter(final SceneNode node) {
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = true;
    }

    @Override
    public final void onFinish(final SceneNode node, final float[] angles) {
        // The node's behavior is set to null first, so this node no longer carries a behavior
        // after the seek.
        node.behavior = null;
        // Map the horizontal hit position from [-1, 1] onto the video duration
        final int ms = (int) (0.5f * (angles[0] + 1) * PlayActivity.getMediaPlayer(activity).getDuration());
        // For example, angles[0] = 0.5 on a 60000 ms video gives 0.5 × 1.5 × 60000 = 45000 ms. A
        // value below -1 yields a negative time, which is not passed to seekTo.
        if (ms >= 0) {
            PlayActivity.getMediaPlayer(activity).seekTo(ms);
        }
    }
}
