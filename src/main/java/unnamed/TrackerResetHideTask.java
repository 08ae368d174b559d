/*
 * Runnable that TrackerResetListener posts with a delay; it hides child 2 of menu scene 8 when
 * that delay ends.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

final class TrackerResetHideTask implements Runnable {

    final TrackerResetListener owner;

    TrackerResetHideTask(final TrackerResetListener parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        PlayActivity.getMenu(owner.activity).scenes[8].children[2].visible = false;
    }
}
