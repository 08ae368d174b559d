/*
 * Tests OnboardingActivity as MenuActivity starts it for a result. The fields keep the menu's
 * controller and the request intent so the onboarding answer can be fed back to the menu as
 * Android would. On the first run the gaze cursor is explained behind a privacy dialog and then
 * alignment is shown. Once the gaze_cursor_explained flag is stored, onboarding goes straight to
 * alignment. OK leaves the menu running, and a cancel finishes it.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Onboarding as the menu starts it (request 10), and its answer back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Kept so each test can resume the menu and check whether it is finishing after onboarding
     * answers.
     */
    private ActivityController<MenuActivity> menu;
    private Intent request;

    /** The menu starts onboarding on its first resume and is paused under it, as Android does. */
    private OnboardingActivity startFromMenu() {
        // setup runs create, start and resume, and the first resume starts onboarding for a
        // result.
        menu = Robolectric.buildActivity(MenuActivity.class).setup();
        request = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
        menu.pause();
        // Onboarding is built from the menu's own request intent, so it sees exactly what the menu
        // sent.
        return Robolectric.buildActivity(OnboardingActivity.class, request).setup().get();
    }

    private void answerMenu(OnboardingActivity onboarding) {
        // Onboarding must already be finishing, which means it has set the result being relayed.
        assertTrue(onboarding.isFinishing());
        shadowOf(menu.get()).receiveResult(request, shadowOf(onboarding).getResultCode(),
                shadowOf(onboarding).getResultIntent());
    }

    /**
     * Advances the main looper's virtual clock so that posted delays run without real waiting.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstRunExplainsGazeCursorWithPrivacyDialogThenAlignmentOkSkipsOnboarding() {
        OnboardingActivity onboarding = startFromMenu();
        View gazePane = onboarding.findViewById(R.id.gaze_cursor_layout);
        assertEquals(View.GONE, gazePane.getVisibility());

        // After vr_start_delay the gaze pane appears with the privacy dialog. The dialog's message
        // is clickable and holds exactly one link.
        idle(onboarding.getResources().getInteger(R.integer.vr_start_delay));
        assertEquals(View.VISIBLE, gazePane.getVisibility());
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        TextView message = privacy.findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);

        onboarding.findViewById(R.id.got_it).performClick();
        // Got it stores the flag that later runs check, and 1000 ms later the gaze pane gives way
        // to alignment.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(onboarding).getBoolean("gaze_cursor_explained", false));
        idle(1000);
        assertEquals(View.GONE, gazePane.getVisibility());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.alignment_layout).getVisibility());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.alignment_video_wrapper).getVisibility());

        onboarding.findViewById(R.id.alignment_acknowledge).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        answerMenu(onboarding);
        menu.resume();
        // Resuming after an OK answer must not start onboarding a second time.
        assertNull(shadowOf(menu.get()).getNextStartedActivityForResult());
        assertFalse(menu.get().isFinishing());
    }

    @Test
    public void laterRunGoesStraightToAlignmentAndBackCancelsTheMenu() {
        // Presetting the flag before the menu starts makes this a later run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("gaze_cursor_explained", true).commit();
        OnboardingActivity onboarding = startFromMenu();

        // Even after the delay plus 1000 ms, no gaze pane and no dialog appear, and the splash is
        // gone.
        idle(onboarding.getResources().getInteger(R.integer.vr_start_delay) + 1000);
        assertEquals(View.GONE, onboarding.findViewById(R.id.gaze_cursor_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, onboarding.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.alignment_video_wrapper).getVisibility());

        onboarding.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(onboarding).getResultCode());
        answerMenu(onboarding);
        // A cancelled onboarding makes the menu finish.
        assertTrue(menu.get().isFinishing());
    }
}
