/*
 * Plays a video inside a Cardboard VR view and drives a gaze-operated menu built from a scene
 * graph whose nodes carry swappable behaviors. onCreate builds the player, renderer, animators and
 * view, and helper classes later install the menu through setMenu. After that, loadVideo reads the
 * launch intent, pulls per-video layout and projection codes from a content provider and starts
 * asynchronous preparation, which onPrepared continues. Trigger pulls are dispatched by the name
 * of the focused node, and player callbacks update progress uniforms and the play icon. onRedraw
 * turns the layout and projection codes into renderer programs and texture rectangles, and static
 * accessors give helper classes access to private state.
 */
package net.ralvomex.vr;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;

import unnamed.Vec4Uniform;
import unnamed.Texture2dUniform;
import unnamed.SceneNode;
import unnamed.NodeBehavior;
import unnamed.VisibilityTrigger;
import unnamed.PositionTracker;
import unnamed.AnimationBehavior;
import unnamed.VideoLayout;
import unnamed.SceneGraph;
import unnamed.SceneLoader;
import unnamed.ErrorReporter;
import unnamed.RedrawListener;
import unnamed.CallStateListener;
import unnamed.PlayStartRunnable;
import unnamed.PlayRendererUpdater;
import unnamed.PlayReverseRunnable;
import unnamed.PlayHideHintRunnable;
import unnamed.PlayDisableMarkerRunnable;
import unnamed.PlayFinishRunnable;
import unnamed.PlayCloseRunnable;
import unnamed.PlayQueueEventRunnable;
import unnamed.PlayExitRunnable;
import unnamed.PlayStartupRunnable;
import unnamed.PlayHintAnimatorListener;
import unnamed.PlayItemCallback;
import unnamed.PlayProgressUpdater;
import unnamed.PlayRenderModeMonitor;
import unnamed.HeadTrackingToggleListener;
import unnamed.FadeAnimationListener;
import unnamed.PlaybackHandler;
import unnamed.AltHighlightListener;
import unnamed.PanelToggleListener;
import unnamed.ZoomInListener;
import unnamed.ProjectionModeListener;
import unnamed.PlayPauseListener;
import unnamed.ZoomOutListener;
import unnamed.GestureForwarder;
import unnamed.SeekListener;
import unnamed.AnimationUpdateListener;
import unnamed.HighlightListener;
import unnamed.TrackerResetListener;
import unnamed.AxisZListener;
import unnamed.AxisXListener;
import unnamed.AxisYListener;
import unnamed.DelayedResetListener;
import unnamed.ReplayAction;
import unnamed.NextVideoAction;
import unnamed.VolumeDownAction;
import unnamed.VolumeUpAction;
import unnamed.SurfaceRenderer;
import unnamed.MetaContract;
import unnamed.TextTextureThread;
import unnamed.TextRequest;
import unnamed.FloatUniform;

/**
 * The activity registers itself as the player's error and prepared listener in onCreate and as its
 * completion, seek, size and buffering listener in onPrepared, so those later callbacks never fire
 * before preparation finishes.
 */
public class PlayActivity extends CardboardActivity
                          implements SharedPreferences.OnSharedPreferenceChangeListener,
                                     MediaPlayer.OnBufferingUpdateListener,
                                     MediaPlayer.OnCompletionListener,
                                     MediaPlayer.OnErrorListener,
                                     MediaPlayer.OnPreparedListener,
                                     MediaPlayer.OnSeekCompleteListener,
                                     MediaPlayer.OnVideoSizeChangedListener,
                                     RedrawListener {

    // Set when the onboarding screen should be shown on the next resume.
    private boolean onboardingPending;
    // True while the activity is resumed
    boolean resumed = false;
    // Beeps when the volume is changed from the menu.
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    // Used to notify user about wifi requirement.
    ConnectivityManager connectivityManager;
    // Google analytics tracker
    private Tracker tracker;
    // Describes exceptions for analytics
    private ErrorReporter errorReporter;
    // True when the video is streamed over the network
    boolean streamingFromNetwork = false;

    /* Interaction logic */
    private ValueAnimator blinkerAnimator;
    /**
     * Inflated from the dimmer animator resource in onCreate with a PlayProgressUpdater as its
     * update listener; helpers reach it through getDimmerAnimator.
     */
    private ValueAnimator dimmerAnimator;
    // Animation for menu loading
    private ValueAnimator loadingAnimator;
    // Animator for progress ring surrounding buttons
    private ValueAnimator triggerProgressAnimator;
    // Timestamp to synchronize load animation with content loading.
    private long loadStartTime;
    // Runs callbacks on the main thread
    private PlaybackHandler handler = new PlaybackHandler(this);

    /* Rendering */
    private PlayRenderModeMonitor fpsChecker;
    // True unless started from this app
    private boolean standalone = true;
    // Finishes a standalone player when a call rings; null otherwise
    private CallStateListener phoneStateListener;
    // Renderer of the Cardboard view
    private SurfaceRenderer renderer = null;
    /**
     * Looked up and handed to setCardboardView in onCreate; onPause pauses it, but onResume
     * resumes it only when no onboarding screen is pending.
     */
    private CardboardView cardboardView;
    // Layout parameters of the current video
    private volatile VideoLayout videoParams;
    /**
     * Volume changes from the trigger handler run only while this is negative; it starts at -1 and
     * helpers read it through getMode.
     */
    private int mode = -1;
    // Field of view set by pref_key_look_dist
    private float fov = 1.0f;
    // Renders message text into a texture
    private TextTextureThread textLoader;
    /**
     * Written and read only through setMenuActive and isMenuActive.
     */
    private boolean menuActive;

    /**
     * Installed by helpers through setSceneLoader.
     */
    private SceneLoader sceneLoader;
    /**
     * Null until setMenu installs it, and loadVideo, configureButtons, onRedraw and the trigger
     * handler all dereference it. Scene 0 holds the closed-menu nodes, scene 1 the panel (child 0
     * holds the buttons), scenes 2 to 7 the video meshes, and in scene 8 child 0 is the loading
     * indicator and child 2 is the message label.
     */
    private volatile SceneGraph menu = null;

    // Button behaviors that are swapped in and out at runtime
    private NodeBehavior headlockButton;
    /**
     * Behavior for panel button 1, which cycles the projection mode.
     */
    private NodeBehavior piButton;
    /**
     * Behavior for panel button 3; onCompletion and onPause bump its count so its parity matches
     * the icon shown.
     */
    NodeBehavior playButton;
    /**
     * Behavior for panel button 4; the trigger handler detaches it during a seek and
     * onSeekComplete puts it back.
     */
    NodeBehavior skipButton;
    /**
     * Behavior for the progress bar, panel button 8; it is detached on a bar seek and restored in
     * onSeekComplete.
     */
    NodeBehavior barButton;
    /**
     * configureButtons builds this for panel button 9 without attaching it; the pi_button case
     * attaches or detaches it per projection mode.
     */
    private NodeBehavior rotateXButton;
    /**
     * Same as rotateXButton, for panel button 10.
     */
    private NodeBehavior rotateYButton;

    /**
     * Starts true. It is cleared when a metadata row is found in loadVideo, on completion, on
     * error or through clearStalled. While it stays true and the renderer's analysis is not ready,
     * startPlayback posts a PlayQueueEventRunnable.
     */
    private volatile boolean stalled = true;
    // Lock shared with the renderer
    private Object lock = new Object();
    /**
     * Created in onCreate and released in onDestroy; every control path in this class goes through
     * this one instance.
     */
    private MediaPlayer mediaPlayer;

    // Gaze position, used to seek on the progress bar
    private float[] gazeAngles = null;
    /**
     * Set by helpers through setPressedButton; while it is null a trigger pull only runs the
     * superclass handler.
     */
    private SceneNode pressedButton = null;

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver(this);

    // Called when the Cardboard trigger is pulled
    @Override
    public void onCardboardTrigger() {
        // The superclass handler always runs first, even when no button is focused.
        super.onCardboardTrigger();
        if(pressedButton != null) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
            // The count is bumped before the switch, so the parity and modulo checks below see the
            // count after this press; for example, the first play press turns 0 into 1, which is
            // odd, and pauses.
            pressedButton.behavior.incrementCount();
            // Dispatches on the node's string name; a name not listed still gets the click sound
            // and the count increment.
            switch (pressedButton.toString()) {
                case "bar":
                    {
                        // Detaching the bar's behavior blocks repeated seeks until onSeekComplete
                        // reattaches barButton.
                        pressedButton.behavior = null;
                        // Maps the horizontal gaze value from -1..1 onto 0..1 of the duration:
                        // with a duration of 120000 ms, a gaze of 0 gives 60000 and a gaze of -0.5
                        // gives 30000. A gaze below -1 yields a negative timecode, which the check
                        // below skips.
                        int timecode = (int) (((1f + gazeAngles[0]) * 0.5f) * mediaPlayer.getDuration());
                        if (timecode >= 0)
                            mediaPlayer.seekTo(timecode);
                    }
                    break;
                case "skip_backward_button":
                    // Seeking to zero replays from the start; the skip behavior comes back in
                    // onSeekComplete.
                    pressedButton.behavior = null;
                    mediaPlayer.seekTo(0);
                    break;
                case "volume_up_button":
                    if(mode < 0) {
                        // Raises the music stream by one step without showing system UI, then
                        // confirms with a 150 ms tone.
                        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,volume + 1, 0);
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                    }
                    break;
                case "volume_down_button":
                    if(mode < 0) {
                        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
                                Math.max(volume  - 1, 0), 0);
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                    }
                    break;
                case "reset":
                    // Recenters head tracking, stops the blinking hint and shows a message that a
                    // delayed PlayHideHintRunnable later hides.
                    cardboardView.resetHeadTracker();
                    blinkerAnimator.cancel();
                    showMessage(getResources().getString(R.string.tracker_reset));
                    handler.postDelayed(new PlayHideHintRunnable(this), getResources().getInteger(R.integer.tracker_reset_toast_duration));
                    break;
                case "stop_button":
                    // Saves the current layout for media-store videos and then finishes the
                    // activity.
                    stopPlayback();
                    break;
                case "headlock_button":
                    {
                        // After the increment, an odd count means zoom is on and the headfree icon
                        // is shown: the first press gives 1 and turns zoom on, and the second
                        // gives 2 and turns it off.
                        int headMode = pressedButton.behavior.getCount()%2;
                        // Passes the current fov so the zoom uses the distance set in preferences.
                        renderer.setZoom((headMode == 1), fov);
                        Texture2dUniform headlockIcon = (Texture2dUniform)pressedButton.meshes[0].parts[0].material.bindings[0].uniform;
                        if(headMode == 1) {
                            headlockIcon.textureId = menu.getTextureId("headfree");
                        } else {
                            headlockIcon.textureId = menu.getTextureId("headlock");
                        }
                    }
                    break;
                case "play_button":
                    Texture2dUniform playIcon = (Texture2dUniform)pressedButton.meshes[0].parts[0].material.bindings[0].uniform;
                    // An odd count means playback was running, so it pauses and shows the play
                    // icon; an even count shows the pause icon and starts again.
                    if(pressedButton.behavior.getCount()%2 == 1) {
                        playIcon.textureId = menu.getTextureId("play");
                        pausePlayback();
                    } else {
                        playIcon.textureId = menu.getTextureId("pause");
                        startPlayback(); // Nothing will happen if player is already playing.
                    }
                    break;
                case "pi_button":
                    {
                        // Panel children 0, 9 and 10 are the headlock, rotate-X and rotate-Y
                        // buttons, whose behaviors and icons change with the projection mode.
                        SceneNode headlockNode = menu.scenes[1].children[0].children[0];
                        SceneNode rotateXNode = menu.scenes[1].children[0].children[9];
                        SceneNode rotateYNode = menu.scenes[1].children[0].children[10];
                        Texture2dUniform headlockIcon = (Texture2dUniform)headlockNode.meshes[0].parts[0].material.bindings[0].uniform;
                        Texture2dUniform rotateXIcon = (Texture2dUniform)rotateXNode.meshes[0].parts[0].material.bindings[0].uniform;
                        Texture2dUniform rotateYIcon = (Texture2dUniform)rotateYNode.meshes[0].parts[0].material.bindings[0].uniform;
                        Texture2dUniform projectionIcon = (Texture2dUniform)pressedButton.meshes[0].parts[0].material.bindings[0].uniform;
                        // Cycles through three modes by the count after increment: 1 gives
                        // spherical, 2 perspective, and 3 back to fisheye, so a count of 0
                        // corresponds to fisheye.
                        switch (pressedButton.behavior.getCount()%3) {
                        case 0: // fisheye
                            projectionIcon.textureId = menu.getTextureId("fisheye");
                            // onRedraw maps projection code 200 to shader programs 2 and 3, 201 to 4 and 5,
                            // and 202 to 6 and 7.
                            videoParams.setProjectionCode(200);
                            // Fisheye re-enables headlock by attaching the stored behavior,
                            // disables both rotate buttons, and resets the renderer's view matrix
                            // to identity so earlier axis flips are dropped.
                            headlockNode.behavior = headlockButton;
                            headlockIcon.textureId = menu.getTextureId("headlock");
                            rotateXNode.behavior = null;
                            rotateXIcon.textureId = menu.getTextureId("rotatex_disabled");
                            rotateYNode.behavior = null;
                            rotateYIcon.textureId = menu.getTextureId("rotatey_disabled");
                            Matrix.setIdentityM(renderer.viewMatrix, 0);
                            break;
                        case 1: // spherical
                            // When setZoom returns true, the headlock count is bumped while the
                            // node still holds the behavior, because the next line detaches it.
                            if(renderer.setZoom(false, fov)) headlockNode.behavior.incrementCount();
                            headlockNode.behavior = null;
                            headlockIcon.textureId = menu.getTextureId("headlock_disabled");
                            rotateXNode.behavior = rotateXButton;
                            rotateXIcon.textureId = menu.getTextureId("rotatex");
                            rotateYNode.behavior = rotateYButton;
                            rotateYIcon.textureId = menu.getTextureId("rotatey");
                            projectionIcon.textureId = menu.getTextureId("spherical");
                            videoParams.setProjectionCode(201);
                            break;
                        case 2: // perspective
                            headlockNode.behavior = null;
                            headlockIcon.textureId = menu.getTextureId("headlock_disabled");
                            rotateXNode.behavior = rotateXButton;
                            rotateXIcon.textureId = menu.getTextureId("rotatex");
                            rotateYNode.behavior = rotateYButton;
                            rotateYIcon.textureId = menu.getTextureId("rotatey");
                            projectionIcon.textureId = menu.getTextureId("perspective");
                            videoParams.setProjectionCode(202);
                            break;
                        }
                    }
                    break;
                case "settings_button":
                    // The settings button hides the loading indicator, posts a PlayStartRunnable,
                    // switches the menu to scene 1 (the panel) and posts a PlayReverseRunnable for
                    // 5000 ms later. Clearing pressedButton stops a second pull from repeating
                    // this.
                    menu.scenes[8].children[0].visible = false; // hide loading indicator
                    handler.post(new PlayStartRunnable(this));
                    menu.currentIndex = 1;
                    handler.postDelayed(new PlayReverseRunnable(this), 5000);
                    pressedButton = null;
                    break;
                case "rotate_button":
                    // Each rotate button asks the renderer to flip one axis: rotate_button flips
                    // z, rotatex_button x and rotatey_button y.
                    renderer.flipAxis("z");
                    break;
                case "rotatex_button":
                    renderer.flipAxis("x");
                    break;
                case "rotatey_button":
                    renderer.flipAxis("y");
                    break;
            }
        }
    }

    // Binds the menu buttons to their behaviors.
    public static void configureButtons(PlayActivity activity) {
        // Needs menu and triggerProgressAnimator already in place. Each AnimationBehavior gets its
        // own clone of the progress animator, so timers on different buttons run independently.
        // The headlock, rotate-X and rotate-Y behaviors are stored but not attached here.
        Resources res = activity.getResources();
        SceneNode[] closedMenuNodes = activity.menu.scenes[0].children;
        SceneNode[] panelButtons = activity.menu.scenes[1].children[0].children;

        // These bindings apply in both input modes: highlight triggers on two closed-menu nodes, a
        // toggle on the panel's second child, and position trackers for zooming on panel buttons
        // 11 and 12.
        closedMenuNodes[0].children[0].behavior = new VisibilityTrigger(closedMenuNodes[0].children[0], new AltHighlightListener(activity));
        closedMenuNodes[2].behavior = new VisibilityTrigger(closedMenuNodes[2], new HighlightListener(activity));
        activity.menu.scenes[1].children[1].behavior = new VisibilityTrigger(activity.menu.scenes[1].children[1], new PanelToggleListener(activity));
        panelButtons[11].behavior = new PositionTracker(panelButtons[11], new ZoomOutListener(activity));
        panelButtons[12].behavior = new PositionTracker(panelButtons[12], new ZoomInListener(activity));

        // Buttons default
        if(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_look_gaze", false)) {
            closedMenuNodes[0].behavior = new AnimationBehavior(closedMenuNodes[0], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.preference_button_timeout), new DelayedResetListener(activity));
            closedMenuNodes[1].behavior = new AnimationBehavior(closedMenuNodes[1], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.reset_tracker_timeout), new TrackerResetListener(activity));

            // Behaviors that are later swapped or restored are also kept in fields, so that code
            // can find them after a node's behavior has been set to null.
            activity.piButton = new AnimationBehavior(panelButtons[1], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.pi_button_timeout), new ProjectionModeListener(activity));
            panelButtons[1].behavior = activity.piButton;
            panelButtons[2].behavior = new AnimationBehavior(panelButtons[2], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.stop_button_timeout), new NextVideoAction(activity));
            activity.playButton = new AnimationBehavior(panelButtons[3], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.play_button_timeout), new PlayPauseListener(activity));
            panelButtons[3].behavior = activity.playButton;
            activity.skipButton = new AnimationBehavior(panelButtons[4], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.skip_timeout), new ReplayAction(activity));
            panelButtons[4].behavior = activity.skipButton;
            panelButtons[5].behavior = new AnimationBehavior(panelButtons[5], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.rotate_button_timeout), new AxisZListener(activity));
            panelButtons[6].behavior = new AnimationBehavior(panelButtons[6], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.volume_button_timeout), new VolumeUpAction(activity), (byte) 0);
            panelButtons[7].behavior = new AnimationBehavior(panelButtons[7], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.volume_button_timeout), new VolumeDownAction(activity), (byte) 0);

            activity.barButton =  new AnimationBehavior(panelButtons[8], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.bar_timeout), new SeekListener(activity));
            panelButtons[8].behavior = activity.barButton;
            // The rotate and headlock behaviors are kept only in fields; the pi_button case
            // attaches them when a projection mode enables them.
            activity.rotateXButton = new AnimationBehavior(panelButtons[9], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.rotate_button_timeout), new AxisXListener(activity));

            activity.rotateYButton = new AnimationBehavior(panelButtons[10], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.rotate_button_timeout), new AxisYListener(activity));

            activity.headlockButton = new AnimationBehavior(panelButtons[0], activity.triggerProgressAnimator.clone(),
                    res.getInteger(R.integer.headlock_button_timeout), new HeadTrackingToggleListener(activity));

        } else {

            // Same buttons bound to gaze triggers instead (gaze menu)
            PlayItemCallback callback = new PlayItemCallback(activity);
            VisibilityTrigger trigger = new VisibilityTrigger(closedMenuNodes[0], callback);
            closedMenuNodes[0].behavior = trigger;
            trigger = new VisibilityTrigger(closedMenuNodes[1], callback);
            closedMenuNodes[1].behavior = trigger;

            activity.piButton = new VisibilityTrigger(panelButtons[1], callback);
            panelButtons[1].behavior = activity.piButton;
            trigger = new VisibilityTrigger(panelButtons[2], callback);
            panelButtons[2].behavior = trigger;
            activity.playButton = new VisibilityTrigger(panelButtons[3], callback);
            panelButtons[3].behavior = activity.playButton;
            activity.skipButton = new VisibilityTrigger(panelButtons[4], callback);
            panelButtons[4].behavior = activity.skipButton;
            trigger = new VisibilityTrigger(panelButtons[5], callback);
            panelButtons[5].behavior = trigger;
            trigger = new VisibilityTrigger(panelButtons[6], callback);
            panelButtons[6].behavior = trigger;
            trigger = new VisibilityTrigger(panelButtons[7], callback);
            panelButtons[7].behavior = trigger;
            // Even in gaze mode the progress bar keeps a PositionTracker, feeding a
            // GestureForwarder, because seeking needs the gaze position rather than a plain hit.
            activity.barButton = new PositionTracker(panelButtons[8], new GestureForwarder(activity));
            panelButtons[8].behavior = activity.barButton;
            activity.rotateXButton = new VisibilityTrigger(panelButtons[9], callback);
            activity.rotateYButton = new VisibilityTrigger(panelButtons[10], callback);
            activity.headlockButton = new VisibilityTrigger(panelButtons[0], callback);
        }
    }

    @Override
    public void onBackPressed() {
        // A standalone player finishes every activity of its affinity below it in the task; when
        // started from this app, only this activity finishes and control returns to the caller.
        if(standalone) finishAffinity();
        else finish();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        ((FloatUniform)menu.scenes[1].children[0].children[8].meshes[0].parts[0].material.bindings[1].uniform).value = percent*0.01f;
    }

    // Opens the video given by the launch intent
    public static void loadVideo(PlayActivity activity) {
        // Resolves a data source, applies any stored layout, shows the loading indicator and calls
        // prepareAsync, and onPrepared continues from there. Any exception, including a non-video
        // intent or an unknown authority, is reported as non-fatal and handed to onError, which
        // shows a warning and schedules an exit.
        Intent intent = activity.getIntent();
        final String action = intent.getAction();
        // Only ACTION_VIEW intents with a video MIME type are accepted; anything else throws and
        // reaches the catch below.
        try { if (Intent.ACTION_VIEW.equals(action) && intent.getType().startsWith("video")) {
            Uri uri = intent.getData();
            ContentResolver resolver = activity.getContentResolver();
            // Content URIs go through one of two authorities, while any other scheme is handed to
            // the player unchanged.
            if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                String dataSource;
            switch(uri.getAuthority()) {
                case "net.ralvomex.vr.provider":
                    // The app's own provider returns layout, projection, zoom and path columns,
                    // which are read by index 0 to 3.
                    Cursor c = resolver.query(uri, new String[] {
                            "sbs",
                            "fov",
                            "fit",
                            "_data"
                    }, null, null, null);
                    // Closed on every way out, the early returns and a missing row included.
                    try {
                    // A row applies the layout code, projection code and zoom, asks the layout's
                    // listener to redraw, and clears stalled.
                    if(c.moveToFirst()) {
                        activity.videoParams.setLayoutCode(c.getInt(0));
                        activity.videoParams.setProjectionCode( c.getInt(1) );
                        VideoLayout params = activity.videoParams;
                        params.zoom = c.getFloat(2);
                        params.listener.onRedraw();
                        activity.stalled = false;
                    }
                    dataSource = c.getString(3);
                    // Network sources are checked before playback: with no active network the
                    // activity shows a warning and finishes after a delay, and on a metered
                    // network without the external-wifi preference it warns and closes. In both
                    // cases the return skips preparation, while the finally block still closes the
                    // cursor.
                    if(dataSource.startsWith("http")) {
                        if(activity.connectivityManager.getActiveNetworkInfo() == null) {
                            activity.showMessage(activity.getResources().getString(R.string.warning_connectivity));
                            activity.handler.postDelayed(new PlayFinishRunnable(activity), activity.getResources().getInteger(R.integer.no_connection_warning_delay));
                            return;
                        }
                        if(activity.connectivityManager.isActiveNetworkMetered()
                                && !PreferenceManager.getDefaultSharedPreferences(activity)
                                .getBoolean("pref_key_content_external_wifi", false)) {
                            activity.showMessage(activity.getResources().getString(R.string.warning_wifi));
                            activity.handler.postDelayed(new PlayCloseRunnable(activity), activity.getResources().getInteger(R.integer.no_connection_warning_delay));
                            return;
                        }
                        // Marks the session as streamed and sends an analytics event labeled with
                        // the source path.
                        activity.streamingFromNetwork = true;
                        activity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("video")
                                .setAction("playback")
                                .setLabel(dataSource)
                                .build());
                    }
                    } finally {
                        c.close();
                    }
                    // dataSource is read before the cursor closes, so it stays usable here after
                    // the finally block.
                    activity.mediaPlayer.setDataSource( dataSource );
                    break;
                case MediaStore.AUTHORITY:
                    // Stored settings for media-store videos are keyed by the video's id, taken
                    // from the last path segment. When no row exists the defaults stay and stalled
                    // remains true.
                    Cursor cur = resolver.query(MetaContract.metaUri, new String[] {
                            "sbs",
                            "fov" },
                            "_id = ?",
                            new String[] { uri.getLastPathSegment() }, null);
                    if(cur.moveToFirst()) {
                        activity.videoParams.setLayoutCode(cur.getInt(0));
                        activity.videoParams.setProjectionCode(cur.getInt(1));
                        activity.stalled = false;
                    }
                    cur.close();
                    // The player receives the original media-store URI, not a file path.
                    activity.mediaPlayer.setDataSource(activity, uri);
                    break;
                default:
                    throw new IllegalStateException("Unknown authority");
            }
            } else {
                activity.mediaPlayer.setDataSource(activity, uri);
            }

            // Recording the start time lets onPrepared wait out only what remains of the load
            // animation.
            activity.loadStartTime = System.currentTimeMillis();
            activity.menu.scenes[8].children[0].visible = true;
            activity.loadingAnimator.start();
            // Returns at once; the player calls onPrepared or onError later.
            activity.mediaPlayer.prepareAsync();
        } else {
            throw new RuntimeException("Trying to play something other than video.");
        } } catch(Exception e) {
            e.printStackTrace();
            // Non fatal report
            activity.tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(activity.errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
            // Zero error codes mark a failure raised by this code rather than by the player.
            activity.onError(activity.mediaPlayer, 0, 0);
        }
    }

    // Generate labels
    private void showMessage(String string) {
        // The message label's existing texture id is passed as the target, so each new message is
        // rendered over the same texture that the label shows.
        int anchorId = ((Texture2dUniform)menu.scenes[8].children[2].meshes[0].parts[0].material.bindings[0].uniform).textureId;
        TextRequest request = new TextRequest(string, 24f, anchorId);
        textLoader.enqueue(request);
        // Each message enqueues a request and starts a new thread running the same
        // TextTextureThread object.
        new Thread(textLoader).start();
        menu.scenes[8].children[2].visible = true;
    }

    private void pausePlayback() {
        // Pausing only happens when the player is playing; the view then switches to continuous
        // rendering. Any exception is reported and handed to onError.
        try { if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            cardboardView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } }  catch(Exception e) {
            e.printStackTrace();
            // Non fatal report
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
            onError(mediaPlayer, 0, 0);
        }
    }

    private void startPlayback() {
        // Starting only happens when the player is not already playing. If stalled is still set
        // and the renderer's analysis is not ready, a PlayQueueEventRunnable is posted to the main
        // thread.
        try { if(!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (stalled && !renderer.isAnalysisReady()) {
                handler.post(new PlayQueueEventRunnable(this));
            }
        }      } catch(Exception e) {
            e.printStackTrace();
            // Non fatal report
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
            onError(mediaPlayer, 0, 0);
        }
    }

    private void stopPlayback() {
        // A failing stop is reported but does not prevent saving or finishing below.
        try { mediaPlayer.stop(); }
        catch(Exception e) {
            e.printStackTrace();
            // Non fatal report
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        // Only media-store videos have their layout and projection codes saved: an existing row
        // for the id is updated, otherwise a new one is inserted. Other sources are not saved.
        if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            if(uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                long last = Long.parseLong(uri.getLastPathSegment());
                ContentResolver resolver = getContentResolver();
                Cursor cur = resolver.query(ContentUris.withAppendedId(MetaContract.metaUri, last), null, null, null, null);
                try {
                    ContentValues values = new ContentValues();
                    values.put(BaseColumns._ID, last);
                    values.put("sbs", videoParams.layoutCode);
                    values.put("fov", videoParams.projectionCode);
                    if (!cur.moveToFirst()) { // doesn't exist
                        resolver.insert(MetaContract.metaUri, values);
                    } else {
                        resolver.update(ContentUris.withAppendedId(MetaContract.metaUri, last), values, null, null);
                    }
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Non fatal report
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(errorReporter.getDescription(
                                    Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
            }
        }
        // The activity finishes whether or not the save succeeded.
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play icon and bumps the play button's count so its next press (an even count)
        // restarts playback. It also fills the progress bar to 1, clears stalled and stops the
        // blinking hint.
        try {
            SceneNode button = menu.scenes[1].children[0].children[3];
            Texture2dUniform playIcon = ((Texture2dUniform) button.meshes[0].parts[0].material.bindings[0].uniform);
            playIcon.textureId = menu.getTextureId("play");
            button.behavior.incrementCount();
            ((FloatUniform)menu.scenes[1].children[0].children[8].meshes[0].parts[0].material.bindings[0].uniform).value = 1f;
            stalled = false;
            blinkerAnimator.cancel();
        } catch(Exception e) {
            e.printStackTrace();
            // Non fatal report
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Behavior differs by how the activity was started, so standalone must be decided before
        // any of the setup that depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ComponentName caller = getCallingActivity();
        // Standalone unless started for a result by an activity of this same package; a plain
        // startActivity leaves no calling activity, so it counts as standalone.
        standalone = !(caller != null && caller.getPackageName().equals("net.ralvomex.vr"));
        if(standalone) {
            // Only a standalone player shows onboarding on its first resume and listens for phone
            // calls.
            onboardingPending = true;
            phoneStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        // create error reporters
        errorReporter = new ErrorReporter(this);

        // create interaction animators
        FadeAnimationListener animatorListener = new FadeAnimationListener(this);
        // The loading animator reports both its updates and its lifecycle to one
        // FadeAnimationListener.
        loadingAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(this, R.animator.loading);
        loadingAnimator.addUpdateListener(animatorListener);
        loadingAnimator.addListener(animatorListener);

        // A template that configureButtons clones for each button, so it must exist before
        // configureButtons runs.
        triggerProgressAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.trigger_progress);
        triggerProgressAnimator.addUpdateListener(new AnimationUpdateListener(this));

        dimmerAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(this, R.animator.dimmer);
        dimmerAnimator.addUpdateListener(new PlayProgressUpdater(this));
        blinkerAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(this, R.animator.blinker);
        blinkerAnimator.addListener(new PlayHintAnimatorListener(this));

        // Only the error and prepared listeners are attached now; onPrepared attaches the rest.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // The renderer shares the main-thread handler and the lock object with this activity.
        renderer = new SurfaceRenderer(handler, lock);
        videoParams = new VideoLayout(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Configure the Cardboard view and its renderer.
        cardboardView = findViewById(R.id.cardboard_view);
        // Gyro bias estimation and the neck model follow preferences that default to off.
        cardboardView.setGyroBiasEstimationEnabled(prefs.getBoolean("pref_tracking_drift", false));
        cardboardView.setNeckModelEnabled(prefs.getBoolean("pref_tracking_neck", false));
        cardboardView.setRenderer(renderer);
        // The alignment marker starts off; onResume turns it on during onboarding, and
        // PlayDisableMarkerRunnable runs after a delay on a normal resume.
        cardboardView.setAlignmentMarkerEnabled(false);
        cardboardView.setSettingsButtonEnabled(false);
        setCardboardView(cardboardView);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate acquired: the connectivity receiver, the call-state listener
        // (when one was registered), the tone generator and the player.
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        toneGenerator.release();
        mediaPlayer.release();
    }

    // Selects the shader programs for the projection and the texture
    // regions for the side-by-side layout of the video.
    @Override
    public final void onRedraw() {
        // The projection code selects a pair of shader programs. Unknown codes
        // leave the current programs in place.
        int[] programs = renderer.eyeSceneIds;
        // Projection codes 200, 201 and 202 select program pairs 2 and 3, 4 and 5, and 6 and 7
        // respectively.
        switch (videoParams.projectionCode) {
            case 200:
                programs[0] = 2;
                programs[1] = 3;
                break;
            case 201:
                programs[0] = 4;
                programs[1] = 5;
                break;
            case 202:
                programs[0] = 6;
                programs[1] = 7;
                break;
            default:
                break;
        }
        VideoLayout params = videoParams;
        float aspect;
        // The aspect ratio is width over height, for example 1920x1080 gives about 1.78. Before
        // the size is known the height is 0, and 1.0 avoids a division by zero.
        if (params.frameSize[1] != 0) {
            aspect = (float) params.frameSize[0] / params.frameSize[1];
        } else {
            aspect = 1.0f;
        }
        // The layout code sets the texture rectangle of the meshes in scenes 2 to
        // 7. Any other code leaves them as they are.
        switch (videoParams.layoutCode) {
            // Layout 100 gives all six video meshes the rectangle 1, 1, 0, 0, and scenes 2 and 3
            // also get the raw aspect without the zoom factor.
            case 100:
                {
                    Vec4Uniform rect2 = (Vec4Uniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect2.values[0] = 1.0f;
                    rect2.values[2] = 0.0f;
                    rect2.values[1] = 1.0f;
                    rect2.values[3] = 0.0f;
                    ((FloatUniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = aspect;
                    Vec4Uniform rect3 = (Vec4Uniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect3.values[0] = 1.0f;
                    rect3.values[2] = 0.0f;
                    rect3.values[1] = 1.0f;
                    rect3.values[3] = 0.0f;
                    ((FloatUniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = aspect;
                    Vec4Uniform rect4 = (Vec4Uniform) menu.scenes[4].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect4.values[0] = 1.0f;
                    rect4.values[2] = 0.0f;
                    rect4.values[1] = 1.0f;
                    rect4.values[3] = 0.0f;
                    Vec4Uniform rect5 = (Vec4Uniform) menu.scenes[5].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect5.values[0] = 1.0f;
                    rect5.values[2] = 0.0f;
                    rect5.values[1] = 1.0f;
                    rect5.values[3] = 0.0f;
                    Vec4Uniform rect6 = (Vec4Uniform) menu.scenes[6].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect6.values[0] = 1.0f;
                    rect6.values[2] = 0.0f;
                    rect6.values[1] = 1.0f;
                    rect6.values[3] = 0.0f;
                    Vec4Uniform rect7 = (Vec4Uniform) menu.scenes[7].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect7.values[0] = 1.0f;
                    rect7.values[2] = 0.0f;
                    rect7.values[1] = 1.0f;
                    rect7.values[3] = 0.0f;
                    break;
                }
            // Layout 101 halves component 0, with an offset of 0 in component 2 for scenes 2, 4
            // and 6 and 0.5 for scenes 3, 5 and 7, so each pair splits the frame along the first
            // axis. Scenes 2 and 3 get zoom times aspect.
            case 101:
                {
                    Vec4Uniform rect2 = (Vec4Uniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect2.values[0] = 0.5f;
                    rect2.values[2] = 0.0f;
                    rect2.values[1] = 1.0f;
                    rect2.values[3] = 0.0f;
                    ((FloatUniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = videoParams.zoom * aspect;
                    Vec4Uniform rect3 = (Vec4Uniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect3.values[0] = 0.5f;
                    rect3.values[2] = 0.5f;
                    rect3.values[1] = 1.0f;
                    rect3.values[3] = 0.0f;
                    ((FloatUniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = aspect * videoParams.zoom;
                    Vec4Uniform rect4 = (Vec4Uniform) menu.scenes[4].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect4.values[0] = 0.5f;
                    rect4.values[2] = 0.0f;
                    rect4.values[1] = 1.0f;
                    rect4.values[3] = 0.0f;
                    Vec4Uniform rect5 = (Vec4Uniform) menu.scenes[5].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect5.values[0] = 0.5f;
                    rect5.values[2] = 0.5f;
                    rect5.values[1] = 1.0f;
                    rect5.values[3] = 0.0f;
                    Vec4Uniform rect6 = (Vec4Uniform) menu.scenes[6].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect6.values[0] = 0.5f;
                    rect6.values[2] = 0.0f;
                    rect6.values[1] = 1.0f;
                    rect6.values[3] = 0.0f;
                    Vec4Uniform rect7 = (Vec4Uniform) menu.scenes[7].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect7.values[0] = 0.5f;
                    rect7.values[2] = 0.5f;
                    rect7.values[1] = 1.0f;
                    rect7.values[3] = 0.0f;
                    break;
                }
            // Layout 103 applies the same halving on components 1 and 3 instead, splitting the
            // frame along the second axis. Layout codes not matched here, such as 102, leave the
            // rectangles unchanged.
            case 103:
                {
                    Vec4Uniform rect2 = (Vec4Uniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect2.values[1] = 0.5f;
                    rect2.values[3] = 0.0f;
                    rect2.values[0] = 1.0f;
                    rect2.values[2] = 0.0f;
                    ((FloatUniform) menu.scenes[2].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = videoParams.zoom * aspect;
                    Vec4Uniform rect3 = (Vec4Uniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect3.values[1] = 0.5f;
                    rect3.values[3] = 0.5f;
                    rect3.values[0] = 1.0f;
                    rect3.values[2] = 0.0f;
                    ((FloatUniform) menu.scenes[3].children[0].meshes[0].parts[0].material.bindings[2].uniform).value = aspect * videoParams.zoom;
                    Vec4Uniform rect4 = (Vec4Uniform) menu.scenes[4].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect4.values[1] = 0.5f;
                    rect4.values[3] = 0.0f;
                    rect4.values[0] = 1.0f;
                    rect4.values[2] = 0.0f;
                    Vec4Uniform rect5 = (Vec4Uniform) menu.scenes[5].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect5.values[1] = 0.5f;
                    rect5.values[3] = 0.5f;
                    rect5.values[0] = 1.0f;
                    rect5.values[2] = 0.0f;
                    Vec4Uniform rect6 = (Vec4Uniform) menu.scenes[6].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect6.values[1] = 0.5f;
                    rect6.values[3] = 0.0f;
                    rect6.values[0] = 1.0f;
                    rect6.values[2] = 0.0f;
                    Vec4Uniform rect7 = (Vec4Uniform) menu.scenes[7].children[0].meshes[0].parts[0].material.bindings[1].uniform;
                    rect7.values[1] = 0.5f;
                    rect7.values[3] = 0.5f;
                    rect7.values[0] = 1.0f;
                    rect7.values[2] = 0.0f;
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Shows a playback warning, clears stalled and schedules PlayExitRunnable after 2500 ms.
        // Returning false tells the player the error was not handled, which leads it to call the
        // completion listener if one is attached.
        showMessage(getResources().getString(R.string.warning_playback));
        stalled = false;
        handler.postDelayed(new PlayExitRunnable(this), 2500);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Indicate that information screen is seen
        if (requestCode == 10) onboardingPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When playback is running it pauses, shows the play icon and bumps the play button's
        // count so the icon and parity stay in step. Only IllegalStateException is caught here.
        resumed = false;
        try { if(mediaPlayer.isPlaying()) {
            pausePlayback();
            SceneNode button = menu.scenes[1].children[0].children[3];
            Texture2dUniform playIcon = (Texture2dUniform)button.meshes[0].parts[0].material.bindings[0].uniform;
            playIcon.textureId = menu.getTextureId("play");
            button.behavior.incrementCount();
        }    } catch(IllegalStateException e) {
            e.printStackTrace();
            // Non fatal report
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorReporter.getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        // Setting onboardingPending means every later resume shows onboarding again unless an
        // onboarding result clears it first.
        cardboardView.onPause();
        onboardingPending = true;
        // Stops the render-mode monitor that onResume posted, if any.
        if(fpsChecker != null) handler.removeCallbacks(fpsChecker);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The remaining listeners are attached only once preparation has succeeded.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        int fadeDuration = getResources().getInteger(R.integer.load_sequence_duration);
        // Starts playback when the load sequence ends: for a 3000 ms sequence prepared after 1200
        // ms the wait is 1800 ms, and if preparation took 4000 ms the wait is clamped to 0.
        long countdown = Math.max(0, fadeDuration - (System.currentTimeMillis() - loadStartTime));
        handler.postDelayed(new PlayStartupRunnable(this), countdown);
     }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // While onboarding is pending, the onboarding screen opens with the alignment marker on
        // and the Cardboard view is not resumed; otherwise the view resumes and the marker is
        // turned off after a delay.
        if(onboardingPending) {
            startActivityForResult(new Intent(this, OnboardingActivity.class), 10);
            cardboardView.setAlignmentMarkerEnabled(true);
        } else {
            handler.postDelayed(new PlayDisableMarkerRunnable(this),
                    getResources().getInteger(R.integer.alignment_marker_duration));
            cardboardView.onResume();
            // Queue the render mode monitor
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_look_fps", false)) {
                fpsChecker = new PlayRenderModeMonitor(this);
                handler.post(fpsChecker);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ((FloatUniform)menu.scenes[1].children[0].children[8].meshes[0].parts[0].material.bindings[0].uniform)
                .value = (float)mp.getCurrentPosition()/mp.getDuration(); // sets progress
        cardboardView.requestRender();
        SceneNode[] buttons = menu.scenes[1].children[0].children;
        buttons[4].behavior = skipButton;
        buttons[8].behavior = barButton;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the menu location and view distance keys are handled; other keys are ignored.
        switch(key) {
        case "pref_key_playback_menu_location":
            int menuLocation = Integer.parseInt(prefs.getString(key, "0"));
            SceneNode settingsButton = menu.scenes[0].children[0];
            float[] to = settingsButton.localMatrix;
            // Each location writes a column-major transform with scale 0.4 on x and y and a
            // translation in elements 12 to 14. Location 0 places the settings button at 0, 6, -8;
            // 1 at -6, 0, -8; 2 at 6, 0, -8; and 3 at 0, -6, -8. Any other value leaves the matrix
            // unchanged.
            switch(menuLocation) {
            case 0:
                to[0] = 0.4f;
                to[1] = 0f;
                to[2] = 0f;
                to[3] = 0f;
                to[4] = 0f;
                to[5] = 0.4f;
                to[6] = 0f;
                to[7] = 0f;
                to[8] = 0f;
                to[9] = 0f;
                to[10] = 1f;
                to[11] = 0f;
                to[12] = 0f;
                to[13] = 6f;
                to[14] = -8f;
                to[15] = 1f;
                break;
            case 1:
                to[0] = 0.4f;
                to[1] = 0f;
                to[2] = 0f;
                to[3] = 0f;
                to[4] = 0f;
                to[5] = 0.4f;
                to[6] = 0f;
                to[7] = 0f;
                to[8] = 0f;
                to[9] = 0f;
                to[10] = 1f;
                to[11] = 0f;
                to[12] = -6f;
                to[13] = 0f;
                to[14] = -8f;
                to[15] = 1f;
                break;
            case 2:
                to[0] = 0.4f;
                to[1] = 0f;
                to[2] = 0f;
                to[3] = 0f;
                to[4] = 0f;
                to[5] = 0.4f;
                to[6] = 0f;
                to[7] = 0f;
                to[8] = 0f;
                to[9] = 0f;
                to[10] = 1f;
                to[11] = 0f;
                to[12] = 6f;
                to[13] = 0f;
                to[14] = -8f;
                to[15] = 1f;
                break;
            case 3:
                to[0] = 0.4f;
                to[1] = 0f;
                to[2] = 0f;
                to[3] = 0f;
                to[4] = 0f;
                to[5] = 0.4f;
                to[6] = 0f;
                to[7] = 0f;
                to[8] = 0f;
                to[9] = 0f;
                to[10] = 1f;
                to[11] = 0f;
                to[12] = 0f;
                to[13] = -6f;
                to[14] = -8f;
                to[15] = 1f;
                break;
            }
            // Recomputes the button's transform from its new local matrix under an identity
            // parent.
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            settingsButton.updateTransform(identity);
            break;
        case "pref_key_look_dist":
            Resources res = getResources();
            float min = res.getInteger(R.integer.min_fov);
            float max = res.getInteger(R.integer.max_fov);
            int percent = prefs.getInt(key, 50);
            // Interpolates linearly between the minimum and maximum FOV resources: with a minimum
            // of 60 and a maximum of 120, the default 50 percent gives 90.
            fov = min + (max - min) * (percent / 100f);
            // The renderer update is queued on the GL thread rather than applied from this
            // callback.
            cardboardView.queueEvent(new PlayRendererUpdater(this));
            break;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        VideoLayout params = videoParams;
        // Stores the new frame size and redraws, so onRedraw recomputes the aspect; 1280x720 gives
        // about 1.78.
        params.frameSize[0] = width;
        params.frameSize[1] = height;
        params.listener.onRedraw();
    }

    /* Access for helper classes outside this package */

    public static TextTextureThread getTextLoader(PlayActivity activity) {
        return activity.textLoader;
    }

    public static PlaybackHandler getHandler(PlayActivity activity) {
        return activity.handler;
    }

    public static void stopPlayback(PlayActivity activity) {
        activity.stopPlayback();
    }

    public static int getMode(PlayActivity activity) {
        return activity.mode;
    }

    public static ToneGenerator getToneGenerator(PlayActivity activity) {
        return activity.toneGenerator;
    }

    public static PlayRenderModeMonitor getFpsChecker(PlayActivity activity) {
        return activity.fpsChecker;
    }

    public static SceneLoader getSceneLoader(PlayActivity activity) {
        return activity.sceneLoader;
    }

    public static Object getLock(PlayActivity activity) {
        return activity.lock;
    }

    /**
     * Always returns false, whatever stalled was before.
     */
    public static boolean clearStalled(PlayActivity activity) {
        activity.stalled = false;
        return false;
    }

    /**
     * Setters for helpers return the value they store.
     */
    public static float setFov(PlayActivity activity, float fov) {
        activity.fov = fov;
        return fov;
    }

    /**
     * The stored node is what the next trigger pull acts on; passing null makes pulls do nothing
     * but the superclass handling.
     */
    public static SceneNode setPressedButton(PlayActivity activity, SceneNode pressedButton) {
        activity.pressedButton = pressedButton;
        return pressedButton;
    }

    public static ValueAnimator getDimmerAnimator(PlayActivity activity) {
        return activity.dimmerAnimator;
    }

    /**
     * Must run before loadVideo, configureButtons and any redraw, since each of them dereferences
     * the menu.
     */
    public static SceneGraph setMenu(PlayActivity activity, SceneGraph menu) {
        activity.menu = menu;
        return menu;
    }

    public static SceneLoader setSceneLoader(PlayActivity activity, SceneLoader sceneLoader) {
        activity.sceneLoader = sceneLoader;
        return sceneLoader;
    }

    public static TextTextureThread setTextLoader(PlayActivity activity, TextTextureThread textLoader) {
        activity.textLoader = textLoader;
        return textLoader;
    }

    public static void showMessage(PlayActivity activity, String message) {
        activity.showMessage(message);
    }

    /**
     * Only stored for helpers to read through isMenuActive.
     */
    public static boolean setMenuActive(PlayActivity activity, boolean menuActive) {
        activity.menuActive = menuActive;
        return menuActive;
    }

    /**
     * The array is kept by reference, so later writes by the caller change what a bar seek reads.
     */
    public static float[] setGazeAngles(PlayActivity activity, float[] gazeAngles) {
        activity.gazeAngles = gazeAngles;
        return gazeAngles;
    }

    public static SceneGraph getMenu(PlayActivity activity) {
        return activity.menu;
    }

    public static boolean isMenuActive(PlayActivity activity) {
        return activity.menuActive;
    }

    public static CardboardView getCardboardView(PlayActivity activity) {
        return activity.cardboardView;
    }

    public static SurfaceRenderer getRenderer(PlayActivity activity) {
        return activity.renderer;
    }

    public static MediaPlayer getMediaPlayer(PlayActivity activity) {
        return activity.mediaPlayer;
    }

    public static ErrorReporter getErrorReporter(PlayActivity activity) {
        return activity.errorReporter;
    }

    public static Tracker getTracker(PlayActivity activity) {
        return activity.tracker;
    }

    /**
     * Reads the volatile flag, which can change in player callbacks.
     */
    public static boolean isStalled(PlayActivity activity) {
        return activity.stalled;
    }

    public static VideoLayout getVideoParams(PlayActivity activity) {
        return activity.videoParams;
    }

    public static ValueAnimator getBlinkerAnimator(PlayActivity activity) {
        return activity.blinkerAnimator;
    }

    /**
     * Helpers use these stored behaviors to restore a node after its behavior has been cleared.
     */
    public static NodeBehavior getPiButton(PlayActivity activity) {
        return activity.piButton;
    }

    public static NodeBehavior getRotateXButton(PlayActivity activity) {
        return activity.rotateXButton;
    }

    public static NodeBehavior getRotateYButton(PlayActivity activity) {
        return activity.rotateYButton;
    }

    public static NodeBehavior getHeadlockButton(PlayActivity activity) {
        return activity.headlockButton;
    }

    public static ValueAnimator getLoadingAnimator(PlayActivity activity) {
        return activity.loadingAnimator;
    }

    /**
     * Both wrappers keep the same checks: no action when the player is already in the requested
     * state, and errors are routed to onError.
     */
    public static void pausePlayback(PlayActivity activity) {
        activity.pausePlayback();
    }

    public static void startPlayback(PlayActivity activity) {
        activity.startPlayback();
    }

    /**
     * Returns the value last set by the view-distance preference or by setFov, 1.0 at first.
     */
    public static float getFov(PlayActivity activity) {
        return activity.fov;
    }
}
