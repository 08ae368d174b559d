/*
 * Drives the format-detection hint at menu scene 8, child 2 during an animation. On start it
 * queues the detecting_format string to be rendered at size 24 into the hint's existing texture
 * and shows the node. Each repeat toggles visibility, the end hides it, and cancel does nothing.
 */
package unnamed;

import android.animation.Animator;

import net.ralvomex.vr.PlayActivity;
import net.ralvomex.vr.R;

public final class PlayHintAnimatorListener implements Animator.AnimatorListener {

    final PlayActivity activity;

    public PlayHintAnimatorListener(PlayActivity activity) {
        this.activity = activity;
    }

    public PlayHintAnimatorListener(PlayActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        int hintTextureId = ((Texture2dUniform) PlayActivity.getMenu(activity).
                scenes[8].children[2].meshes[0].parts[0].material.bindings[0].uniform).textureId;
        TextRequest request = new TextRequest(activity.getResources().getString(
                R.string.detecting_format), 24f, hintTextureId);
        // The text loader runs on a fresh thread, and the node is shown without waiting for it to
        // finish.
        PlayActivity.getTextLoader(activity).enqueue(request);
        new Thread(PlayActivity.getTextLoader(activity)).start();
        PlayActivity.getMenu(activity).scenes[8].children[2].visible = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        PlayActivity.getMenu(activity).scenes[8].children[2].visible = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Toggling on every repeat makes the hint blink; onAnimationEnd hides it whichever state
        // the last repeat left it in.
        PlayActivity.getMenu(activity).scenes[8].children[2].visible =
                !PlayActivity.getMenu(activity).scenes[8].children[2].visible;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }
}
