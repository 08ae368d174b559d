/*
 * Each frame, after the base update puts the view ray into node-local space, tests it against the
 * node's box. On the first hitting frame it counts the entry, tells a listener if one is set and
 * posts an animator start to the main thread. On the first missing frame it notifies and posts a
 * cancel.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

public final class AnimatedVisibility extends NodeBehavior
{

    private VisibilityListener listener;
    ValueAnimator animator;
    private boolean inside = false;

    private Handler handler;

    public AnimatedVisibility(SceneNode node, ValueAnimator animator) {
        super(node, 0);
        this.animator = animator;
        this.listener = null;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void update(float[] viewMatrix) {
        super.update(viewMatrix);

        boolean intersect = this.node.bounds.intersect(this.position, this.direction);
        if (intersect && !this.inside) {
            this.count++;
            if (this.listener != null) {
                this.listener.onEnter(node);
            }
            handler.post(new StartAnimationTask(this));
        }

        if (!intersect && this.inside) {
            if (this.listener != null) {
                this.listener.onLeave();
            }
            handler.post(new CancelAnimationTask(this));
        }
        // Stored last, so the next frame reacts only to a change of hit state.
        this.inside = intersect;
    }

}
