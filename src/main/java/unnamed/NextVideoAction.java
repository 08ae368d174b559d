/*
 * Menu action listener. Entering the target shows the first child of menu scene 8 and leaving
 * hides it. Finishing plays the key click sound and stops playback.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class NextVideoAction implements AnimationListener {

  final PlayActivity activity;

  public NextVideoAction (PlayActivity activity) {
    this.activity = activity;
  }

  public NextVideoAction (PlayActivity activity, byte marker) {
    this(activity);
  }

  @Override
  public final void onLeave () {
    // Scene 8 of the menu and its child 0 must exist, or the array access throws.
    PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
  }

  @Override
  public final void onEnter (SceneNode target) {
    PlayActivity.getMenu(activity).scenes[8].children[0].visible = true;
  }

  /**
   * Plays the key click sound, then stops playback via PlayActivity.stopPlayback.
   */
  @Override
  public final void onFinish (SceneNode node, float[] position) {
    ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect
        (AudioManager.FX_KEY_CLICK, 1);
    PlayActivity.stopPlayback(activity);
  }

}
