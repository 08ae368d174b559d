/*
 * When run, passes the activity's getFov value to the renderer's setFov.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayRendererUpdater implements Runnable {

    final PlayActivity activity;

    public PlayRendererUpdater(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayActivity.getRenderer(activity).setFov(PlayActivity.getFov(activity));
    }
}
