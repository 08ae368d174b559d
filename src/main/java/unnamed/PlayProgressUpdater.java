package unnamed;

import android.animation.ValueAnimator;

import net.ralvomex.vr.PlayActivity;

public final class PlayProgressUpdater implements ValueAnimator.AnimatorUpdateListener {

    final PlayActivity activity;

    private PlayProgressUpdater(PlayActivity activity) {
        this.activity = activity;
    }

    public PlayProgressUpdater(PlayActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        FloatUniform f = new FloatUniform((Float) animation.getAnimatedValue());
        // Nodes 2 and 3 take the value in uniform slot 5, and nodes 4 to 7 in slot 4. The slot
        // depends on each node's shader.
        PlayActivity.getMenu(activity).children[2].children[0].meshes[0].
                parts[0].shader.uniforms[5].value = f;
        PlayActivity.getMenu(activity).children[3].children[0].meshes[0].
                parts[0].shader.uniforms[5].value = f;
        PlayActivity.getMenu(activity).children[4].children[0].meshes[0].
                parts[0].shader.uniforms[4].value = f;
        PlayActivity.getMenu(activity).children[5].children[0].meshes[0].
                parts[0].shader.uniforms[4].value = f;
        PlayActivity.getMenu(activity).children[6].children[0].meshes[0].
                parts[0].shader.uniforms[4].value = f;
        PlayActivity.getMenu(activity).children[7].children[0].meshes[0].
                parts[0].shader.uniforms[4].value = f;
    }
}
