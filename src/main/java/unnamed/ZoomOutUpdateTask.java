/*
 * Sets the renderer's field of view from the activity's value as read at run time, not at queue
 * time.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

final class ZoomOutUpdateTask implements Runnable {

    final ZoomOutListener owner;

    ZoomOutUpdateTask(final ZoomOutListener parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        PlayActivity.getRenderer(owner.activity).setFov(PlayActivity.getFov(owner.activity));
    }
}
