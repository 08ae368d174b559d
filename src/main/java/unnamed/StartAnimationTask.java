/*
 * Main-thread task that starts the visibility behavior's animator unless it is already started, so
 * repeated posts do nothing.
 */
package unnamed;

final class StartAnimationTask implements Runnable
{

    final AnimatedVisibility owner;

    StartAnimationTask(AnimatedVisibility owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!this.owner.animator.isStarted()) {
            this.owner.animator.start();
        }
    }

}
