/*
 * When run, turns off the alignment marker on the view returned by getCardboardView for the play
 * activity.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayDisableMarkerRunnable implements Runnable {

    final PlayActivity activity;

    public PlayDisableMarkerRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayActivity.getCardboardView(activity).setAlignmentMarkerEnabled(false);
    }
}
