/*
 * Gaze-selection handler for the tracking-reset control. Its finish callback acts through the
 * activity's view and toast helper, not through the bucket state.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.MenuActivity;
import net.ralvomex.vr.R;

/**
 * Shows scenes[3].children[0] while the node is gazed at. Finishing resets head tracking and shows a
 * toast whose text and duration come from resources.
 */
public final class ResetTrackerSelectListener implements AnimationListener {
    final MenuActivity activity;

    public ResetTrackerSelectListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public ResetTrackerSelectListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onLeave() {
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
    }

    @Override
    public final void onEnter(SceneNode sceneNode) {
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = true;
    }

    @Override
    public final void onFinish(SceneNode sceneNode, float[] position) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
        MenuActivity.getCardboardView(activity).resetHeadTracker();
        // The text and the integer duration are read from resources on each selection and passed
        // directly to showToast.
        MenuActivity.showToast(activity, activity.getResources().getString(R.string.tracker_reset), activity.getResources().getInteger(R.integer.tracker_reset_toast_duration));
    }
}
