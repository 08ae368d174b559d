/*
 * Hides the hint node at menu scene 8, child 2, the node that PlayHintAnimatorListener shows and
 * toggles.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayHideHintRunnable implements Runnable {

    final PlayActivity activity;

    public PlayHideHintRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayActivity.getMenu(activity).scenes[8].children[2].visible = false;
    }
}
