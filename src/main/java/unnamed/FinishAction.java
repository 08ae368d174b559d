/*
 * Runnable that, when run, finishes the VideoEditActivity it was constructed with.
 */
package unnamed;

import net.ralvomex.vr.VideoEditActivity;

public final class FinishAction implements Runnable {

  final VideoEditActivity activity;

  public FinishAction (VideoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run () {
    activity.finish();
  }

}
