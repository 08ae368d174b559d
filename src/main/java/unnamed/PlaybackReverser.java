package unnamed;

import net.ralvomex.vr.PlayActivity;

final class PlaybackReverser implements Runnable {

  final DelayedResetListener host;

  PlaybackReverser (DelayedResetListener host) {
    this.host = host;
  }

  @Override
  public final void run () {
    // Reverses the dimmer only from menu index 1 while the menu is not active, then resets the index to 0.
    if (PlayActivity.getMenu(host.activity).currentIndex == 1
        && !PlayActivity.isMenuActive(host.activity)) {
      PlayActivity.getDimmerAnimator(host.activity).reverse();
      PlayActivity.getMenu(host.activity).currentIndex = 0;
    }
  }

}
