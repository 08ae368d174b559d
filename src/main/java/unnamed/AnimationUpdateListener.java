/*
 * Copies each animated value into the FloatUniform at binding 0 of the first mesh part of child 0
 * in menu scene 8. The casts assume the animator yields Float values and the binding holds a
 * FloatUniform; otherwise each update throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;

import net.ralvomex.vr.PlayActivity;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PlayActivity activity;

    public AnimationUpdateListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public AnimationUpdateListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        ((FloatUniform) PlayActivity.getMenu(activity).scenes[8].children[0].meshes[0].parts[0].material.bindings[0].uniform).value = (Float) animation.getAnimatedValue();
    }
}
