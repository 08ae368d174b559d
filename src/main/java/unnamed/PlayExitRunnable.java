/*
 * A runnable that finishes the play activity it holds whenever it runs.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayExitRunnable implements Runnable {

    final PlayActivity activity;

    public PlayExitRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
