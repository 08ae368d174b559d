/*
 * A runnable that chooses between two onboarding paths using the flag given at construction. If
 * the gaze cursor has not been explained, it fades the gaze-cursor layout in while fading the
 * splash layout out, and OnboardingHideListener removes the splash when the fade ends. It then
 * shows the privacy dialog, with clickable links, styled like the activity window. Otherwise it
 * goes straight to showAlignment.
 */
package unnamed;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.ralvomex.vr.OnboardingActivity;

public final class OnboardingRevealTask implements Runnable {
    
    final OnboardingActivity activity;
    final boolean gazeCursorExplained;

    public OnboardingRevealTask(OnboardingActivity activity, boolean gazeCursorExplained) {
        this.activity = activity;
        this.gazeCursorExplained = gazeCursorExplained;
    }

    @Override
    public void run() {
        if (!gazeCursorExplained) {

            // Alpha is zeroed before the view becomes visible, so it does not appear at full
            // opacity before the fade-in starts.
            OnboardingActivity.getGazeCursorLayout(activity).setAlpha(0f);
            OnboardingActivity.getGazeCursorLayout(activity).setVisibility(View.VISIBLE);
            // setListener(null) clears any listener left on this view's property animator, which
            // Android reuses per view.
            OnboardingActivity.getGazeCursorLayout(activity).animate()
                    .alpha(1f)
                    .setDuration(OnboardingActivity.getAnimDuration(activity))
                    .setListener(null);

            OnboardingActivity.getSplashLayout(activity).animate()
                    .alpha(0f)
                    .setDuration(OnboardingActivity.getAnimDuration(activity))
                    .setListener(new OnboardingHideListener(this));

            // The message view is looked up after show(), once the dialog has built its views, and
            // LinkMovementMethod makes links in it respond to taps.
            OnboardingActivity.getPrivacyDialog(activity).show();
            ((TextView)OnboardingActivity.getPrivacyDialog(activity).findViewById(android.R.id.message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            // The dialog window copies the activity's system UI visibility flags, and
            // FLAG_NOT_FOCUSABLE is then cleared on it.
            OnboardingActivity.getPrivacyDialog(activity).getWindow()
                    .getDecorView().setSystemUiVisibility(activity.getWindow()
                    .getDecorView().getSystemUiVisibility());
            OnboardingActivity.getPrivacyDialog(activity).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            OnboardingActivity.showAlignment(activity);
        }
    }
}
