/*
 * A runnable that ends the play activity it was given by calling finish when run.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayFinishRunnable implements Runnable {

    final PlayActivity activity;

    public PlayFinishRunnable(PlayActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.finish();
    }
}
