/*
 * Drives binding 5 of the material on child 0 of menu scene 8. Each animation frame writes the
 * animated Float into its FloatUniform, and the end callback forces it to 0. Cancel, repeat and
 * start do nothing. Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled
 * run also resets the value to 0.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;

import net.ralvomex.vr.PlayActivity;

public final class FadeAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    final PlayActivity activity;

    public FadeAnimationListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public FadeAnimationListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
    }

    /**
     * The reset runs after the last update, so a run animating from 0.0 to 1.0 still leaves the
     * uniform at 0, not 1.
     */
    @Override
    public final void onAnimationEnd(final Animator animation) {
        ((FloatUniform) PlayActivity.getMenu(activity).scenes[8].children[0].meshes[0].parts[0].material.bindings[5].uniform).value = 0;
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        ((FloatUniform) PlayActivity.getMenu(activity).scenes[8].children[0].meshes[0].parts[0].material.bindings[5].uniform).value = (Float) animation.getAnimatedValue();
    }
}
