package net.ralvomex.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import unnamed.OnboardingLoopListener;
import unnamed.OnboardingRevealTask;
import unnamed.OnboardingFinishListener;
import unnamed.OnboardingTransitionListener;

/**
 * Implements an activity for choosing whether to share diagnostics, and for
 * onboarding new users to Google Cardboard -- including an overview of the
 * app, an explanation for gaze-based controls, and alignment information.
 */
public class OnboardingActivity extends Activity implements MediaPlayer.OnPreparedListener {
    private View splashLayout, gazeCursorLayout, alignmentLayout;
    private FrameLayout alignmentVideoWrapper;
    private VideoView gazeCursorVideo, alignmentVideo;
    private AlertDialog privacyDialog;
    private int animDuration;

    // Static accessors used by the helper classes
    public static View getGazeCursorLayout(OnboardingActivity activity) {
        return activity.gazeCursorLayout;
    }

    public static int getAnimDuration(OnboardingActivity activity) {
        return activity.animDuration;
    }

    public static View getSplashLayout(OnboardingActivity activity) {
        return activity.splashLayout;
    }

    public static VideoView getGazeCursorVideo(OnboardingActivity activity) {
        return activity.gazeCursorVideo;
    }

    public static AlertDialog getPrivacyDialog(OnboardingActivity activity) {
        return activity.privacyDialog;
    }

    /**
     * Crossfade: the alignment pane fades in from transparent while the splash fades out. The
     * splash animation's listener finishes the transition.
     */
    public static void showAlignment(OnboardingActivity activity) {
        activity.alignmentLayout.setAlpha(0f);
        activity.alignmentLayout.setVisibility(View.VISIBLE);
        // animate crossfade between staggers
        activity.alignmentLayout.animate().alpha(1f).setDuration(activity.animDuration).setListener(null);
        activity.splashLayout.animate().alpha(0f).setDuration(activity.animDuration).setListener(new OnboardingTransitionListener(activity));
    }

    public static FrameLayout getAlignmentVideoWrapper(OnboardingActivity activity) {
        return activity.alignmentVideoWrapper;
    }

    public static VideoView getAlignmentVideo(OnboardingActivity activity) {
        return activity.alignmentVideo;
    }

    /**
     * RESULT_OK for request 10 makes MenuActivity skip onboarding on its next resume.
     */
    public void acknowledgeAlignment(View view) {
        /*
         * Finish this activity with result code OK so that
         * MenuActivity knows it was completed successfully.
         */
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    public void acknowledgeGazeCursorExplanation(View view) {
        // Remember that we've seen this dialog so we don't show it again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("gaze_cursor_explained", true).commit();
        alignmentLayout.setAlpha(0f);
        alignmentLayout.setVisibility(View.VISIBLE);
        // animate crossfade between staggers
        alignmentLayout.animate().alpha(1f).setDuration(animDuration).setListener(null);
        // The listener runs when the gaze pane has faded out.
        gazeCursorLayout.animate().alpha(0f).setDuration(animDuration).setListener(new OnboardingFinishListener(this));
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED makes MenuActivity finish too.
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        // get references to layouts so we can animate them in/out
        splashLayout = findViewById(R.id.splash_layout);
        gazeCursorLayout = findViewById(R.id.gaze_cursor_layout);
        alignmentLayout = findViewById(R.id.alignment_layout);
        alignmentVideoWrapper = findViewById(R.id.alignment_video_wrapper);
        // retrieve default animation duration for UI transition
        animDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        // hide the system bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // set fonts
        Typeface asapRegular = Typeface.createFromAsset(getAssets(), "fonts/Asap-Regular.ttf");
        Typeface asapBold = Typeface.createFromAsset(getAssets(), "fonts/Asap-Bold.ttf");
        Typeface asapItalic = Typeface.createFromAsset(getAssets(), "fonts/Asap-Italic.ttf");
        ((TextView) findViewById(R.id.gaze_cursor_header)).setTypeface(asapBold);
        ((TextView) findViewById(R.id.gaze_cursor_body)).setTypeface(asapRegular);
        ((TextView) findViewById(R.id.subtitle)).setTypeface(asapItalic);
        ((Button) findViewById(R.id.got_it)).setTypeface(asapRegular);
        ((TextView) findViewById(R.id.alignment_header)).setTypeface(asapBold);
        ((TextView) findViewById(R.id.alignment_body)).setTypeface(asapRegular);
        ((Button) findViewById(R.id.alignment_acknowledge)).setTypeface(asapRegular);
        // play and loop demonstration vid
        gazeCursorVideo = findViewById(R.id.gaze_cursor_video);
        // An android.resource URI plays the raw resource bundled with this package.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gaze_cursor_demo);
        gazeCursorVideo.setVideoURI(videoUri);
        gazeCursorVideo.setOnPreparedListener(new OnboardingLoopListener(this));
        gazeCursorVideo.start(); // triggers onPrepared callback
        // play alignment demonstration video
        alignmentVideo = findViewById(R.id.alignment_video);
        alignmentVideo.setOnPreparedListener(this);
        videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vnoramad_cardboard_closeup_640_raw);
        // The alignment video is only prepared, not started. onPrepared then shows its first
        // frame.
        alignmentVideo.setVideoURI(videoUri);
        /*
         * Set up a dialog with the privacy message, whose links are made
         * clickable, and a neutral "ok" button.
         */
        Resources res = getResources();
        SpannableString message = new SpannableString(res.getString(R.string.privacy_body));
        // Only web URLs in the message become clickable.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        privacyDialog = new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.privacy_title))
                .setMessage(message)
                .setNeutralButton(res.getString(R.string.privacy_button), null)
                .create();
        // Make the dialog window non-focusable
        privacyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // once loaded, show the start of the video
        mp.seekTo(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume, so an acknowledgement made earlier takes effect at
        // once.
        boolean gazeCursorExplained = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gaze_cursor_explained", false);
        // reveal the onboarding content after a delay
        Handler h = new Handler(Looper.getMainLooper());
        // Runs on the main thread after vr_start_delay milliseconds, and again on every resume.
        h.postDelayed(new OnboardingRevealTask(this, gazeCursorExplained), getResources().getInteger(R.integer.vr_start_delay));
    }
}
