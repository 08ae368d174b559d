/*
 * Gaze toggle whose state is chosen by the parity of the node's behavior count. On finish it plays
 * the click sound, then an odd count turns renderer zoom on and shows the headfree texture, and an
 * even count turns zoom off and shows headlock. Both cases pass the activity's current field of
 * view to setZoom.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class HeadTrackingToggleListener implements AnimationListener {
    final PlayActivity activity;

    public HeadTrackingToggleListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public HeadTrackingToggleListener(final PlayActivity playActivity, final byte unused) {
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

        // The count is read once, so the zoom call and the texture choice use the same parity. For
        // example, count 3 selects zoom on with headfree, and count 4 selects zoom off with
        // headlock.
        final int count = node.behavior.getCount();
        PlayActivity.getRenderer(activity).setZoom(count % 2 == 1, PlayActivity.getFov(activity));
        final Texture2dUniform uniform = (Texture2dUniform) node.meshes[0].parts[0].material.bindings[0].uniform;
        if (count % 2 == 1) {
            uniform.textureId = PlayActivity.getMenu(activity).getTextureId("headfree");
        } else {
            uniform.textureId = PlayActivity.getMenu(activity).getTextureId("headlock");
        }
    }
}
