/*
 * Runnable that starts the activity's dimmer animator, reaching the activity through the
 * DelayedResetListener host it holds.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

final class PlaybackStarter implements Runnable {

  final DelayedResetListener host;

  PlaybackStarter (DelayedResetListener host) {
    this.host = host;
  }

  @Override
  public final void run () {
    PlayActivity.getDimmerAnimator(host.activity).start();
  }

}
