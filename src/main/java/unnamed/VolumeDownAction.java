/*
 * Menu action listener that shows or hides the first child of menu scene 8 on enter and leave. On
 * finish it lowers the music volume by one step and plays a short pip tone.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import net.ralvomex.vr.PlayActivity;

public final class VolumeDownAction implements AnimationListener {

  final PlayActivity activity;

  public VolumeDownAction (PlayActivity activity) {
    this.activity = activity;
  }

  public VolumeDownAction (PlayActivity activity, byte marker) {
    this(activity);
  }

  @Override
  public final void onLeave () {
    PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
  }

  @Override
  public final void onEnter (SceneNode target) {
    PlayActivity.getMenu(activity).scenes[8].children[0].visible = true;
  }

  @Override
  public final void onFinish (SceneNode node, float[] position) {
    // Acts only when the activity's mode is negative; otherwise finishing does nothing. Volume is
    // clamped at 0, so from 0 the value stays 0 but the tone still plays. Flags 0 set the volume
    // without showing the system volume UI.
    if (PlayActivity.getMode(activity) < 0) {
      int oldVal = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
          .getStreamVolume(AudioManager.STREAM_MUSIC);
      ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
          .setStreamVolume(AudioManager.STREAM_MUSIC,
          Math.max(oldVal - 1, 0), 0);
      PlayActivity.getToneGenerator(activity).startTone(ToneGenerator.TONE_CDMA_PIP, 150);
    }
  }

}
