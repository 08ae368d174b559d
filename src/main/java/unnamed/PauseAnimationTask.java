/*
 * Main-thread task that pauses a started animator and rewinds it to time zero, so a later resume
 * plays from the beginning.
 */
package unnamed;

final class PauseAnimationTask implements Runnable
{

    final AnimationBehavior owner;

    PauseAnimationTask(AnimationBehavior owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.animator.isStarted()) {
            this.owner.animator.pause();
            this.owner.animator.setCurrentPlayTime(0);
        }
    }

}
