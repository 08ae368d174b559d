/*
 * Finishes the splash fade started by OnboardingRevealTask. When that animation ends, it removes
 * the splash layout from layout and starts the gaze-cursor video, reaching the activity through
 * the parent task.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import net.ralvomex.vr.OnboardingActivity;

final class OnboardingHideListener extends AnimatorListenerAdapter {
    final OnboardingRevealTask parent;

    OnboardingHideListener(OnboardingRevealTask parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        OnboardingActivity.getSplashLayout(parent.activity).setVisibility(View.GONE);
        OnboardingActivity.getGazeCursorVideo(parent.activity).start();
    }
}
