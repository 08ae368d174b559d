/*
 * Runnable that PanelToggleListener posts when the gaze leaves an open panel; it reverses the
 * activity's dimmer animator.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

final class AnimationReverseTask implements Runnable {
    final PanelToggleListener owner;

    AnimationReverseTask(final PanelToggleListener parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        PlayActivity.getDimmerAnimator(owner.activity).reverse();
    }
}
