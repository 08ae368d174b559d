/*
 * Gaze-selection handler for the previous-bucket control. It works on the activity's menu scene
 * and bucket state.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.MenuActivity;

/**
 * Shows scenes[3].children[0] while the node is gazed at. Finishing plays a sound and steps back one
 * enabled bucket.
 */
public final class PreviousItemSelectListener implements AnimationListener {
    final MenuActivity activity;

    public PreviousItemSelectListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public PreviousItemSelectListener(MenuActivity menuActivity, byte b) {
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
        // Adding the length before the modulo keeps the index non-negative, because Java's % takes
        // the sign of the dividend. With 3 buckets, index 0 gives (0-1+3)%3 = 2 instead of -1. An
        // empty array throws ArithmeticException.
        MenuActivity.setBucketIndex(activity, ((MenuActivity.getBucketIndex(activity) - 1) + MenuActivity.getEnabledBuckets(activity).length) % MenuActivity.getEnabledBuckets(activity).length);
        // The bucket is reloaded right away so the display follows the new index.
        MenuActivity.reloadBucket(activity);
    }
}
