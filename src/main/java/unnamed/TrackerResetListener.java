/*
 * Gaze button that resets head tracking. On finish it plays the standard keypress sound, resets
 * the Cardboard head tracker, cancels the blinker animation and shows the tracker_reset string. It
 * then schedules TrackerResetHideTask to hide child 2 of scene 8 after a delay. Enter and leave
 * show and hide child 0 of scene 8.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;
import net.ralvomex.vr.R;

public final class TrackerResetListener implements AnimationListener {
    final PlayActivity activity;

    public TrackerResetListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public TrackerResetListener(final PlayActivity playActivity, final byte unused) {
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
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0F);
        PlayActivity.getCardboardView(activity).resetHeadTracker();
        PlayActivity.getBlinkerAnimator(activity).cancel();
        PlayActivity.showMessage(activity, activity.getResources().getString(R.string.tracker_reset));
        // The delay is the tracker_reset_toast_duration integer resource, read on each press;
        // postDelayed takes it as milliseconds.
        PlayActivity.getHandler(activity).postDelayed(new TrackerResetHideTask(this),
                activity.getResources().getInteger(R.integer.tracker_reset_toast_duration));
    }
}
