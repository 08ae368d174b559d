/*
 * Gaze button that, on finish, plays the standard keypress sound, then posts a PlaybackStarter to
 * the activity's handler and, five seconds later, a PlaybackReverser. Enter and leave show and
 * hide child 0 of menu scene 8, like the other gaze buttons.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class DelayedResetListener implements AnimationListener {

    final PlayActivity activity;

    public DelayedResetListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public DelayedResetListener(final PlayActivity playActivity, final byte unused) {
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
        // The highlight is hidden here directly, so it disappears even while the gaze stays on the
        // node and onLeave has not run.
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
        PlayActivity.getHandler(activity).post(new PlaybackStarter(this));
        // Index 1 is the value PlaybackHandler checks before writing the progress bar, and the
        // value PanelToggleListener resets to 0 on leave.
        PlayActivity.getMenu(activity).currentIndex = 1;
        // postDelayed takes milliseconds, so 5000L is five seconds after this finish.
        PlayActivity.getHandler(activity).postDelayed(new PlaybackReverser(this), 5000L);
    }
}
