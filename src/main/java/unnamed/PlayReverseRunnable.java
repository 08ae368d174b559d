/*
 * Only when the menu's currentIndex is 1 and the menu is not active does it reverse the dimmer
 * animator and reset currentIndex to 0, so a second run does nothing until the index is 1 again.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

public final class PlayReverseRunnable implements Runnable {

    final PlayActivity activity;

    public PlayReverseRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (PlayActivity.getMenu(activity).currentIndex == 1 && !PlayActivity.isMenuActive(activity)) {
            PlayActivity.getDimmerAnimator(activity).reverse();
            PlayActivity.getMenu(activity).currentIndex = 0;
        }
    }
}
