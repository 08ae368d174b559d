package unnamed;

import android.animation.ValueAnimator;

import net.ralvomex.vr.MenuActivity;

/**
 * The animator must produce Float values, and the first uniform of the first primitive of
 * scenes[3].children[0] must be a FloatUniform, or the cast throws.
 */
public final class AnimatedValueListener implements ValueAnimator.AnimatorUpdateListener {
    final MenuActivity activity;

    public AnimatedValueListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public AnimatedValueListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((FloatUniform) MenuActivity.getMenuScene(activity).scenes[3].children[0].meshes[0].parts[0].material.bindings[0].uniform).value = (Float) valueAnimator.getAnimatedValue();
    }
}
