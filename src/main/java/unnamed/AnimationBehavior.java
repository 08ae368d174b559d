/*
 * Plays a value animator while the node's bounds are hit by the view ray. Entering posts a start
 * or resume to the main thread, and leaving posts a pause that also rewinds the animator. The
 * behavior registers itself as the animator's listener, so each end of the animation increments
 * the count and reports the local hit point. In the second constructor, the byte argument only
 * selects restart mode. In that mode an end clears the inside flag, so the next hitting frame
 * counts as a fresh entry. The listener is called without a null check, so it must be set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

public final class AnimationBehavior extends NodeBehavior implements Animator.AnimatorListener
{

    protected AnimationListener listener;
    ValueAnimator animator;
    private boolean inside = false;

    protected boolean restartAfterEnd = false;

    private Handler handler;

    public AnimationBehavior(SceneNode node,
                             ValueAnimator animator, long duration,
                             AnimationListener listener) {
        super(node, duration);

        this.listener = listener;
        this.animator = animator;

        this.handler = new Handler(Looper.getMainLooper());

        this.animator.addListener(this);
        this.animator.setDuration(this.duration);
    }

    public AnimationBehavior(SceneNode node,
                             ValueAnimator animator, long duration,
                             AnimationListener listener, byte unused) {
        super(node, duration);

        this.listener = listener;
        this.animator = animator;

        this.handler = new Handler(Looper.getMainLooper());

        this.animator.addListener(this);

        restartAfterEnd = true;

        this.animator.setDuration(this.duration);
    }

    @Override
    public final void update(float[] viewMatrix) {
        super.update(viewMatrix);

        boolean intersect = this.node.bounds.intersect(this.position, this.direction);
        if (intersect && !this.inside) {
            this.listener.onEnter(this.node);
            handler.post(new PlayAnimationTask(this));
        }

        if (!intersect && this.inside) {
            this.listener.onLeave();
            handler.post(new PauseAnimationTask(this));
        }

        this.inside = intersect;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.count++;
        this.listener.onFinish(node, getLocalHitPoint());
        if (restartAfterEnd) {
            // The next hitting frame then calls onEnter again and posts another play.
            this.inside = false;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

}
