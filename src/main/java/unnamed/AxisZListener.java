/*
 * Gaze button that flips the z axis. It shows child 0 of menu scene 8 on enter and hides it on
 * leave. On finish it plays the key-click effect at full volume and calls flipAxis("z") on the
 * renderer; the node and angles it receives are unused.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class AxisZListener implements AnimationListener {
    final PlayActivity activity;

    public AxisZListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public AxisZListener(final PlayActivity playActivity, final byte unused) {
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
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0F);
        PlayActivity.getRenderer(activity).flipAxis("z");
    }
}
