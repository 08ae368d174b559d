/*
 * Passes a PlayGlFocusRunnable to the view's queueEvent, so the analysis starts on the GL thread
 * rather than on the thread that runs this.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayQueueEventRunnable implements Runnable {

    final PlayActivity activity;

    public PlayQueueEventRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayActivity.getCardboardView(activity).queueEvent(new PlayGlFocusRunnable(this));
    }
}
