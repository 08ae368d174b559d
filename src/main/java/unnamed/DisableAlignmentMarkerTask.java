/*
 * Turns off the alignment marker of the activity's view when run, as a Runnable that a caller can
 * schedule.
 */
package unnamed;

import net.ralvomex.vr.MenuActivity;

public final class DisableAlignmentMarkerTask implements Runnable {
    final MenuActivity activity;

    public DisableAlignmentMarkerTask(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    @Override
    public final void run() {
        MenuActivity.getCardboardView(activity).setAlignmentMarkerEnabled(false);
    }
}
