/*
 * Starts the activity's dimmer animator when run; PlayReverseRunnable reverses the same animator.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayStartRunnable implements Runnable {

    final PlayActivity activity;

    public PlayStartRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayActivity.getDimmerAnimator(activity).start();
    }
}
