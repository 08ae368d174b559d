/*
 * A runnable whose only action is to finish the play activity it was built with.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayCloseRunnable implements Runnable {

    final PlayActivity activity;

    public PlayCloseRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
