/*
 * When the animation it listens to ends, removes the splash layout, shows the alignment video
 * wrapper and starts the alignment video.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import net.ralvomex.vr.OnboardingActivity;

public final class OnboardingTransitionListener extends AnimatorListenerAdapter {

    final OnboardingActivity activity;

    public OnboardingTransitionListener(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        OnboardingActivity.getSplashLayout(activity).setVisibility(View.GONE);
        OnboardingActivity.getAlignmentVideoWrapper(activity).setVisibility(View.VISIBLE);
        OnboardingActivity.getAlignmentVideo(activity).start();
    }
}
