/*
 * Main-thread task that starts the animator the first time and otherwise resumes it from where the
 * pause left it.
 */
package unnamed;

final class PlayAnimationTask implements Runnable
{

    final AnimationBehavior owner;

    PlayAnimationTask(AnimationBehavior owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!this.owner.animator.isStarted()) {
            this.owner.animator.start();
        } else {
            this.owner.animator.resume();
        }
    }

}
