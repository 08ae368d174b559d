/*
 * Play and pause gaze button. After the click sound, the parity of its behavior count picks the
 * action. An odd count pauses playback and shows the play texture; an even count starts playback
 * and shows the pause texture. The icon therefore names the action the opposite parity will take.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class PlayPauseListener implements AnimationListener {
    final PlayActivity activity;

    public PlayPauseListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public PlayPauseListener(final PlayActivity playActivity, final byte unused) {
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
        final Texture2dUniform uniform = (Texture2dUniform) node.meshes[0].parts[0].material.bindings[0].uniform;
        // Count 1 pauses, count 2 resumes and count 3 pauses again. The texture is swapped before
        // the playback call, so if that call throws, the icon has already changed.
        if (node.behavior.getCount() % 2 == 1) {
            uniform.textureId = PlayActivity.getMenu(activity).getTextureId("play");
            PlayActivity.pausePlayback(activity);
        } else {
            uniform.textureId = PlayActivity.getMenu(activity).getTextureId("pause");
            PlayActivity.startPlayback(activity);
        }
    }
}
