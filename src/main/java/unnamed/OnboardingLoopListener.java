/*
 * Sets each media player it is attached to to loop as soon as that player reports it is prepared.
 */
package unnamed;

import android.media.MediaPlayer;

import net.ralvomex.vr.OnboardingActivity;

public final class OnboardingLoopListener implements MediaPlayer.OnPreparedListener {

    final OnboardingActivity activity;

    public OnboardingLoopListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
