/*
 * When the animation it listens to ends, hides the gaze-cursor layout and video, then shows the
 * alignment video wrapper and starts the alignment video.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import net.ralvomex.vr.OnboardingActivity;

public final class OnboardingFinishListener extends AnimatorListenerAdapter {

    final OnboardingActivity activity;

    public OnboardingFinishListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        OnboardingActivity.getGazeCursorLayout(activity).setVisibility(View.GONE);
        OnboardingActivity.getGazeCursorVideo(activity).setVisibility(View.GONE);
        OnboardingActivity.getAlignmentVideoWrapper(activity).setVisibility(View.VISIBLE);
        OnboardingActivity.getAlignmentVideo(activity).start();
    }
}
