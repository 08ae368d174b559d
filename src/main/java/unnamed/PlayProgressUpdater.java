/*
 * Feeds each animated value into the menu's shaders as one shared FloatUniform. The same instance
 * is placed in the first mesh part's material of the first child of scenes 2 through 7. It goes at
 * binding index 5 for scenes 2 and 3 and at index 4 for scenes 4 to 7, so these indices must match
 * each material's binding layout.
 */
package unnamed;

import android.animation.ValueAnimator;

import net.ralvomex.vr.PlayActivity;

public final class PlayProgressUpdater implements ValueAnimator.AnimatorUpdateListener {

    final PlayActivity activity;

    public PlayProgressUpdater(PlayActivity activity) {
        this.activity = activity;
    }

    public PlayProgressUpdater(PlayActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A new uniform object is made on each update and replaces whatever sat in those bindings.
        FloatUniform f = new FloatUniform((Float) animation.getAnimatedValue());
        PlayActivity.getMenu(activity).scenes[2].children[0].meshes[0].
                parts[0].material.bindings[5].uniform = f;
        PlayActivity.getMenu(activity).scenes[3].children[0].meshes[0].
                parts[0].material.bindings[5].uniform = f;
        PlayActivity.getMenu(activity).scenes[4].children[0].meshes[0].
                parts[0].material.bindings[4].uniform = f;
        PlayActivity.getMenu(activity).scenes[5].children[0].meshes[0].
                parts[0].material.bindings[4].uniform = f;
        PlayActivity.getMenu(activity).scenes[6].children[0].meshes[0].
                parts[0].material.bindings[4].uniform = f;
        PlayActivity.getMenu(activity).scenes[7].children[0].meshes[0].
                parts[0].material.bindings[4].uniform = f;
    }
}
