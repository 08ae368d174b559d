/*
 * Runnable posted to the main thread that cancels the owning visibility behavior's animator.
 */
package unnamed;

final class CancelAnimationTask implements Runnable
{

    final AnimatedVisibility owner;

    CancelAnimationTask(AnimatedVisibility owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.animator.cancel();
    }

}
