/*
 * Menu action listener that shows the first child of menu scene 8 on enter and hides it on leave.
 * On finish it plays the key click sound, clears the node's behavior and seeks the media player
 * back to 0.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import net.ralvomex.vr.PlayActivity;

public final class ReplayAction implements AnimationListener {

  final PlayActivity activity;

  public ReplayAction (PlayActivity activity) {
    this.activity = activity;
  }

  public ReplayAction (PlayActivity activity, byte marker) {
    this(activity);
  }

  @Override
  public final void onLeave () { PlayActivity.getMenu(activity).scenes[8].children[0].visible = false; }

  @Override
  public final void onEnter (SceneNode target) { PlayActivity.getMenu(activity).scenes[8].children[0].visible = true;
  }

  @Override
  public final void onFinish (SceneNode node, float[] position) {
    ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect
        (AudioManager.FX_KEY_CLICK, 1);
    node.behavior = null;
    PlayActivity.getMediaPlayer(activity).seekTo(0);
  }

}
