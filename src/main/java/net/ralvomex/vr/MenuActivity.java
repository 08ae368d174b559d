/*
 * Runs a Cardboard VR video menu. onCreate registers a sync account, starts the thumbnail service,
 * builds the animators, renderer and call-state listener, then reads video folders from MediaStore
 * into bucketNames and picks the enabled subset from preferences. A bucket change marks the menu
 * dirty, and onResume then posts a refresh that leads to loadBucket, which sets the title texture,
 * button behaviors, media source and thumbnails. The scene graph arrives through setMenuScene and
 * must exist before loadBucket, updateNavigation, configureButtons or showToast run. Helper
 * classes share state through the static accessors, and onCardboardTrigger dispatches on
 * pendingAction.
 */
package net.ralvomex.vr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;

import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.Texture2dUniform;
import unnamed.SceneNode;
import unnamed.NodeBehavior;
import unnamed.VisibilityTrigger;
import unnamed.AnimatedVisibility;
import unnamed.AnimationBehavior;
import unnamed.SceneGraph;
import unnamed.SceneLoader;
import unnamed.VideoCursorWrapper;
import unnamed.ErrorReporter;
import unnamed.MediaList;
import unnamed.DisableAlignmentMarkerTask;
import unnamed.MenuRefreshTask;
import unnamed.ClearFramebufferTask;
import unnamed.HideNodeTask;
import unnamed.MenuHandler;
import unnamed.ToggleListener;
import unnamed.NextBucketListener;
import unnamed.NextItemSelectListener;
import unnamed.SettingsListener;
import unnamed.PreferencesSelectListener;
import unnamed.PreviousBucketListener;
import unnamed.PreviousItemSelectListener;
import unnamed.AnimatedValueListener;
import unnamed.ResetListener;
import unnamed.ResetTrackerSelectListener;
import unnamed.ProgressAnimationListener;
import unnamed.MenuAnimationUpdater;
import unnamed.MenuSelectionHandler;
import unnamed.MenuPlayHandler;
import unnamed.CallStateListener;
import unnamed.VrRenderer;
import unnamed.CursorVideoItem;
import unnamed.TextTextureThread;
import unnamed.TextRequest;
import unnamed.BitmapLoaderThread;

public class MenuActivity extends CardboardActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreate with the shared handler and lock. Its headView array is sent to
     * PlayActivity when a video starts.
     */
    public VrRenderer renderer = null;
    /**
     * Handed to the renderer and exposed through getLock, so the renderer and helper code
     * synchronize on one monitor.
     */
    private final Object lock = new Object();
    private MenuHandler handler = new MenuHandler(this);
    private CardboardView cardboardView;
    private CallStateListener phoneStateListener;
    private boolean showOnboarding = true;
    private Uri selectedVideoUri = null;
    /**
     * Ten slots, one per thumbnail button. updateThumbnails writes the slots for nodes whose
     * images it loads, and getThumbUri reads them back by action name.
     */
    public Uri[] thumbUris = new Uri[10];
    /**
     * Reset to zero by updateThumbnails whenever a bucket is loaded. It is public so the scroll
     * and animation helpers can change it.
     */
    public int currentThumb = 0;
    public float scrollOffset = 0;
    /**
     * Volatile, so a scene stored by setMenuScene on one thread is seen by the others. It stays
     * null until then, which onResume checks before posting a refresh.
     */
    public volatile SceneGraph menuScene;
    /**
     * Indexes enabledBuckets, not bucketNames. Index 0 always resolves to bucket 0, the app's own
     * videos, because refreshEnabledBuckets puts 0 first.
     */
    private int bucketIndex = 0;
    public MediaList mediaSource; // source of video items, can be global or in a bucket
    /**
     * Each entry is an index into both bucketNames and bucketCursors. The array stays empty until
     * refreshEnabledBuckets runs in onCreate.
     */
    private Integer[] enabledBuckets = new Integer[0]; // buckets we want to show
    /**
     * Slot 0 holds the app's own folder name; the remaining slots hold the MediaStore folder names
     * in sorted order.
     */
    private String[] bucketNames; // video folders found on external storage
    // for normal navigation, scrollButtons[0] and [1] are used for scrolling the thumbnails, and
    // scrollButtons[2] and [3] are used to skip to next/prev bucket
    private NodeBehavior[] scrollButtons = new NodeBehavior[4];
    /**
     * Rebuilt by configureButtons. updateNavigation attaches only the first N of them, where N is
     * the number of videos in the current bucket.
     */
    private NodeBehavior[] thumbButtons = new NodeBehavior[10];
    /**
     * Kept as a template: configureButtons clones it for every AnimationBehavior, so each button
     * runs its own animation state.
     */
    private ValueAnimator triggerAnimator; // for cardboard trigger
    private ValueAnimator scrollDownAnimator; // for scroll down button
    private ValueAnimator scrollUpAnimator; // for scroll up button
    public BitmapLoaderThread thumbLoader;
    private TextTextureThread titleLoader;
    private SceneLoader sceneLoader;
    /**
     * Set by refreshEnabledBuckets and cleared by onResume once a refresh has been posted, so each
     * change reloads the menu once.
     */
    private boolean bucketsDirty = false;
    /**
     * Sized to match bucketNames. No slot is assigned in this class; the array is exposed through
     * getBucketCursors.
     */
    private Cursor[] bucketCursors;
    /**
     * Written through setPendingAction. onCardboardTrigger acts only while it is non-null, and it
     * recognises play, reset, settings, next_bucket and previous_bucket.
     */
    private String pendingAction = null;
    private boolean gazeActive;
    private ErrorReporter exceptionParser;
    private Tracker tracker;

    // Static accessors used by the helper classes
    public static int setBucketIndex(MenuActivity activity, int bucketIndex) {
        activity.bucketIndex = bucketIndex;
        return bucketIndex;
    }

    public static Uri setSelectedVideoUri(MenuActivity activity, Uri selectedVideoUri) {
        activity.selectedVideoUri = selectedVideoUri;
        return selectedVideoUri;
    }

    public static SceneGraph setMenuScene(MenuActivity activity, SceneGraph menuScene) {
        activity.menuScene = menuScene;
        return menuScene;
    }

    public static SceneLoader setSceneLoader(MenuActivity activity, SceneLoader sceneLoader) {
        activity.sceneLoader = sceneLoader;
        return sceneLoader;
    }

    public static CardboardView getCardboardView(MenuActivity activity) {
        return activity.cardboardView;
    }

    public static TextTextureThread setTitleLoader(MenuActivity activity, TextTextureThread titleLoader) {
        activity.titleLoader = titleLoader;
        return titleLoader;
    }

    public static String setPendingAction(MenuActivity activity, String pendingAction) {
        activity.pendingAction = pendingAction;
        return pendingAction;
    }

    public static BitmapLoaderThread setThumbLoader(MenuActivity activity, BitmapLoaderThread thumbLoader) {
        activity.thumbLoader = thumbLoader;
        return thumbLoader;
    }

    public static void showToast(MenuActivity activity, String message, int toastDuration) {
        activity.showToast(message, toastDuration);
    }

    public static boolean setGazeActive(MenuActivity activity, boolean gazeActive) {
        activity.gazeActive = gazeActive;
        return gazeActive;
    }

    /**
     * Runs the whole loadBucket sequence for the current bucketIndex: title text, navigation,
     * media source and thumbnails.
     */
    public static void reloadBucket(MenuActivity activity) {
        activity.loadBucket();
    }

    /**
     * Helpers call this after changing gaze mode. updateNavigation must follow, because the new
     * bucket and thumbnail behaviors are only stored here, not attached.
     */
    public static void configureButtons(MenuActivity activity, boolean gazeMode) {
        activity.configureButtons(gazeMode);
    }

    public static ErrorReporter getExceptionParser(MenuActivity activity) {
        return activity.exceptionParser;
    }

    public static Tracker getTracker(MenuActivity activity) {
        return activity.tracker;
    }

    public static SceneGraph getMenuScene(MenuActivity activity) {
        return activity.menuScene;
    }

    public static boolean isGazeActive(MenuActivity activity) {
        return activity.gazeActive;
    }

    public static Uri getSelectedVideoUri(MenuActivity activity) {
        return activity.selectedVideoUri;
    }

    public static VrRenderer getRenderer(MenuActivity activity) {
        return activity.renderer;
    }

    public static int getBucketIndex(MenuActivity activity) {
        return activity.bucketIndex;
    }

    public static Integer[] getEnabledBuckets(MenuActivity activity) {
        return activity.enabledBuckets;
    }

    public static MenuHandler getHandler(MenuActivity activity) {
        return activity.handler;
    }

    public static SceneLoader getSceneLoader(MenuActivity activity) {
        return activity.sceneLoader;
    }

    public static Object getLock(MenuActivity activity) {
        return activity.lock;
    }

    public static BitmapLoaderThread getThumbLoader(MenuActivity activity) {
        return activity.thumbLoader;
    }

    public static String[] getBucketNames(MenuActivity activity) {
        return activity.bucketNames;
    }

    public static Cursor[] getBucketCursors(MenuActivity activity) {
        return activity.bucketCursors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create an account that we can use to connect to our sync
        // adapter.
        Account account = new Account("dummyaccount", "net.ralvomex.vr");
        // The same account is added on every launch, and the boolean result of
        // addAccountExplicitly is ignored.
        AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        am.addAccountExplicitly(account, null, null);

        // Set synchronisation adapter every time activity created.
        ContentResolver.setSyncAutomatically(account, "net.ralvomex.vr.provider", true);
        // Set sync interval specified in the resources
        ContentResolver.addPeriodicSync(account, "net.ralvomex.vr.provider", new Bundle(), getResources().getInteger(R.integer.sync_interval_seconds));
        // Start service to crawl new videos for thumbnails.
        Intent intent = new Intent(this, VideoThumbnailService.class);
        // Account, sync and service setup run before super.onCreate and do not depend on the
        // layout.
        startService(intent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set up animations
        triggerAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this,
                R.animator.trigger_progress);
        // ValueAnimator.clone copies update listeners, so every clone made in configureButtons
        // also reports through this AnimatedValueListener.
        triggerAnimator.addUpdateListener(new AnimatedValueListener(this));
        scrollDownAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this,
                R.animator.scroll_down);
        scrollDownAnimator.addUpdateListener(new ProgressAnimationListener(this));
        scrollUpAnimator = (ValueAnimator) AnimatorInflater.loadAnimator(this,
                R.animator.scroll_up);
        scrollUpAnimator.addUpdateListener(new MenuAnimationUpdater(this));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The renderer receives the activity's handler and lock, which connects GL-side code to
        // the UI thread.
        renderer = new VrRenderer(handler, lock);
        cardboardView = findViewById(R.id.cardboard_view);
        // Both tracking options default to false. onSharedPreferenceChanged applies later edits to
        // the running view.
        cardboardView.setGyroBiasEstimationEnabled(prefs.getBoolean("pref_tracking_drift", false));
        cardboardView.setNeckModelEnabled(prefs.getBoolean("pref_tracking_neck", false));
        cardboardView.setRenderer(renderer);
        cardboardView.setSettingsButtonEnabled(false);
        // Keeping the EGL context across pause keeps the GL resources used by the scene, including
        // text and thumbnail textures, alive across pause.
        cardboardView.setPreserveEGLContextOnPause(true);
        cardboardView.setVRModeEnabled(true);
        cardboardView.setRenderMode(CardboardView.RENDERMODE_CONTINUOUSLY);
        // Registers the view with CardboardActivity, which then passes its events, such as the
        // trigger, to this activity.
        setCardboardView(cardboardView);
        // Listen for call state changes
        phoneStateListener = new CallStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getSystemService can return null when no telephony service exists, so call-state
        // listening is then skipped; onDestroy makes the same check.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // The cast requires the manifest's application class to be AnalyticsApplication.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        exceptionParser = new ErrorReporter(this);
        // Order matters here: loadBucketList fills bucketNames and allocates bucketCursors, and
        // refreshEnabledBuckets reads bucketNames.
        loadBucketList();
        refreshEnabledBuckets();
    }

    /**
     * Attaches or removes behaviors on scene nodes by fixed index. A hidden node gets a null
     * behavior, so it cannot be triggered. It reads enabledBuckets, bucketIndex and bucketCursors,
     * so a bucket list must already exist.
     */
    private void updateNavigation() {
        SceneNode[] uiNodes = menuScene.scenes[0].children;
        // only activate next/prev buttons (nodes 3 and 4) if we have more than one bucket to show
        if (enabledBuckets.length > 1) {
            uiNodes[3].behavior = scrollButtons[2];
            uiNodes[3].visible = true;
            uiNodes[4].behavior = scrollButtons[3];
            uiNodes[4].visible = true;
        } else {
            uiNodes[3].behavior = null;
            uiNodes[3].visible = false;
            uiNodes[4].behavior = null;
            uiNodes[4].visible = false;
        }
        // This count drives everything below. For example, with 4 videos, thumbnail nodes 0 to 3
        // get buttons, the rest get null, and both scroll buttons are hidden because 4 is not more
        // than 6.
        int cursorCount = bucketCursors[enabledBuckets[bucketIndex]].getCount();
        // set behaviors of thumbnails
        SceneNode[] thumbNodes = menuScene.scenes[1].children;
        for (int i = 0; i < thumbNodes.length; i++) {
            thumbNodes[i].children[0].behavior = (i < cursorCount) ? thumbButtons[i] : null;
        }

        // scroll buttons (nodes 1 and 2) only when there are more than six videos
        if (cursorCount > 6) {
            uiNodes[1].behavior = scrollButtons[0];
            uiNodes[1].visible = true;
            uiNodes[2].behavior = scrollButtons[1];
            uiNodes[2].visible = true;
        } else {
            uiNodes[1].behavior = null;
            uiNodes[1].visible = false;
            uiNodes[2].behavior = null;
            uiNodes[2].visible = false;
        }
    }

    /**
     * Draws the message into the texture of scenes[3] child 2, shows that node, and posts
     * HideNodeTask to hide it after toastDuration milliseconds.
     */
    private void showToast(String message, int toastDuration) {
        SceneNode[] toastNodes = menuScene.scenes[3].children;
        // set text in gl
        int textureDataHandle = ((Texture2dUniform) toastNodes[2].meshes[0].parts[0].material.bindings[0].uniform).textureId;
        TextRequest toastRequest = new TextRequest(message, 24.0F, textureDataHandle);
        titleLoader.enqueue(toastRequest);
        // Each request starts a new Thread on the same titleLoader Runnable, which handles its
        // queued requests.
        new Thread(titleLoader).start();
        // show and schedule dismissal
        toastNodes[2].visible = true;
        handler.postDelayed(new HideNodeTask(this), toastDuration);
    }

    /**
     * Two modes. In gaze mode each control is a VisibilityTrigger that fires at once. Otherwise
     * each control is an AnimationBehavior that fires after a timeout from resources. Node
     * indices: 0 menu, 1 and 2 scroll, 3 and 4 previous and next bucket, 5 reset, 7 preferences,
     * and 6 holds the title.
     */
    private void configureButtons(boolean gazeMode) {
        SceneNode[] uiNodes = menuScene.scenes[0].children;
        SceneNode[] thumbNodes = menuScene.scenes[1].children;
        // main menu button is always active: set up a toggle
        VisibilityTrigger menuButton = new VisibilityTrigger(uiNodes[0], new ToggleListener(this));
        // The menu, reset and preferences behaviors are attached directly. Scroll, bucket and
        // thumbnail behaviors are only stored, and updateNavigation decides whether to attach
        // them.
        uiNodes[0].behavior = menuButton;
        // likewise, scroll up/down buttons active regardless
        scrollButtons[0] = new AnimatedVisibility(uiNodes[1], scrollUpAnimator);
        scrollButtons[1] = new AnimatedVisibility(uiNodes[2], scrollDownAnimator);
        // enable above as necessary when menu is opened
        if (gazeMode) {
            // set bucket buttons to fixed behavior; selecting a bucket is instantaneous
            scrollButtons[2] = new VisibilityTrigger(uiNodes[3], new PreviousBucketListener(this));
            scrollButtons[3] = new VisibilityTrigger(uiNodes[4], new NextBucketListener(this));
            // a VisibilityTrigger for "Reset tracker" too
            VisibilityTrigger resetButton = new VisibilityTrigger(uiNodes[5], new ResetListener(this));
            uiNodes[5].behavior = resetButton;
            // also for preferences
            VisibilityTrigger prefsButton = new VisibilityTrigger(uiNodes[7], new SettingsListener(this));
            uiNodes[7].behavior = prefsButton;
            // set thumb buttons to VisibilityTrigger + handler action to play on select
            MenuSelectionHandler gazeHandler = new MenuSelectionHandler(this);
            for (int i = 0; i < thumbNodes.length; i++) {
                thumbButtons[i] = new VisibilityTrigger(thumbNodes[i].children[0], gazeHandler);
            }
        } else {
            // set bucket buttons to animated behavior, with callbacks for previous/next
            scrollButtons[2] = new AnimationBehavior(uiNodes[3], triggerAnimator.clone(), getResources().getInteger(R.integer.skip_bucket_timeout), new PreviousItemSelectListener(this));
            scrollButtons[3] = new AnimationBehavior(uiNodes[4], triggerAnimator.clone(), getResources().getInteger(R.integer.skip_bucket_timeout), new NextItemSelectListener(this));
            // use an AnimationBehavior for reset too
            AnimationBehavior resetButton = new AnimationBehavior(uiNodes[5], triggerAnimator.clone(), getResources().getInteger(R.integer.reset_tracker_timeout), new ResetTrackerSelectListener(this));
            uiNodes[5].behavior = resetButton;
            // and prefs
            AnimationBehavior prefsButton = new AnimationBehavior(uiNodes[7], triggerAnimator.clone(), getResources().getInteger(R.integer.preference_button_timeout), new PreferencesSelectListener(this));
            uiNodes[7].behavior = prefsButton;
            // set thumb buttons to AnimationBehavior + default values
            MenuPlayHandler playHandler = new MenuPlayHandler(this);
            for (int i = 0; i < thumbNodes.length; i++) {
                thumbButtons[i] = new AnimationBehavior(thumbNodes[i].children[0], triggerAnimator.clone(), getResources().getInteger(R.integer.thumb_timeout), playHandler);
            }
        }
    }

    private void loadBucketList() {
        // Fills in preference defaults from the XML without overwriting values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        HashSet<String> newSet = new HashSet<>();
        // Get unique list of values from MediaStore
        String[] projection = {"DISTINCT " + MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cur = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        // If the query returns null, newSet stays empty, and every stored bucket is treated as
        // removed below.
        if (cur != null) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                newSet.add(cur.getString(0));
            }
            cur.close();
        }
        // Synchronise this with our stored list, that knows which ones we want enabled by default
        HashSet<String> oldSet = (HashSet<String>) prefs.getStringSet("buckets", new HashSet<String>());
        // Get buckets in common
        HashSet<String> commonSet = new HashSet<>(newSet);
        // Worked example: new {A,B,C} and stored {B,D} give common {B}. Then A and C get enabled
        // keys, D's key is deleted, and {A,B,C} is saved.
        commonSet.retainAll(oldSet);
        // Keep only the added buckets in newSet and the removed ones in oldSet
        newSet.removeAll(commonSet);
        oldSet.removeAll(commonSet);
        // Add all new keys
        for (String key : newSet) {
            // Each commit writes synchronously. The listener is registered only at the end of this
            // method, so these writes do not call refreshEnabledBuckets on this instance.
            prefs.edit().putBoolean("pref_key_bucket_" + key, true).commit();
        }
        // Delete all removed ones
        for (String key : oldSet) {
            prefs.edit().remove("pref_key_bucket_" + key).commit();
        }
        // Save the new set to the preferences.
        commonSet.addAll(newSet);
        prefs.edit().putStringSet("buckets", commonSet).commit();
        // Create an array to store bucket names, with an extra slot for the app's own videos
        TreeSet<String> sortedSet = new TreeSet<>(commonSet);
        // Slot 0 is reserved for the app's own videos. For example, folders {Downloads, Camera}
        // give ["vnorama", "Camera", "Downloads"], sorted case-sensitively by TreeSet.
        bucketNames = new String[sortedSet.size() + 1];
        bucketNames[0] = "vnorama";
        int i = 1;
        for (String val : sortedSet) {
            bucketNames[i++] = val;
        }
        // One cursor slot per bucketNames entry, including slot 0.
        bucketCursors = new Cursor[commonSet.size()+1];
        // Register for changes
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Rebuilds enabledBuckets from the pref_key_bucket_ flags. A missing key counts as disabled.
     * Bucket 0 is always added first, without a check.
     */
    private void refreshEnabledBuckets() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Make a list of the enabled buckets, with the app's own videos always at position zero
        Vector<Integer> newBuckets = new Vector<>();
        newBuckets.add(0);
        for (int i = 1; i < bucketNames.length; i++) {
            if (prefs.getBoolean("pref_key_bucket_" + bucketNames[i], false)) {
                newBuckets.add(i);
            }
        }
        enabledBuckets = newBuckets.toArray(new Integer[newBuckets.size()]);
        // if necessary, move back to the first bucket in our new list
        if (bucketIndex >= enabledBuckets.length) {
            bucketIndex = 0;
        }
        // regardless, load the new bucket in the next onResume
        bucketsDirty = true;
    }

    private void loadBucket() {
        // update title box
        String bucketName = bucketNames[enabledBuckets[bucketIndex]];
        // The title node is scenes[0] child 6, and its texture id is found at the same fixed path
        // used by showToast.
        int textureHandle = ((Texture2dUniform) menuScene.scenes[0].children[6].meshes[0].parts[0].material.bindings[0].uniform).textureId;
        TextRequest titleRequest = new TextRequest(bucketName, 36.0F, textureHandle);
        titleLoader.enqueue(titleRequest);
        new Thread(titleLoader).start();
        // queue a task on the GL thread
        cardboardView.queueEvent(new ClearFramebufferTask(this));
        // update media source, or show error if empty, and load new thumbs
        try {
            // Runs inside the try block, so a failure here or while building the media source is
            // sent as a non-fatal analytics exception and does not crash. The title request and
            // framebuffer clear are already queued by then.
            updateNavigation();
            // bucketIndex 0 always maps to bucket 0, whose cursor is read through CursorVideoItem.
            // Any other index wraps the folder's cursor in VideoCursorWrapper.
            if (bucketIndex > 0) {
                // load a bucket
                mediaSource = new VideoCursorWrapper(bucketCursors[enabledBuckets[bucketIndex]], getContentResolver());
            } else {
                // load the app's own videos
                mediaSource = new CursorVideoItem(bucketCursors[0]);
                // warn if no videos were found
                if (mediaSource.getCount() == 0) {
                    Resources res = getResources();
                    showToast(res.getString(R.string.warning_no_videos), res.getInteger(R.integer.no_videos_toast_duration));
                }
            }
            mediaSource.moveToFirst();
            updateThumbnails();
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(exceptionParser.getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Resets every thumbnail node to the identity transform, which undoes any scrolling, and
     * zeroes the scroll state. It then shows one node per video and loads images for all but the
     * last two nodes.
     */
    private void updateThumbnails() {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        currentThumb = 0;
        scrollOffset = 0;
        SceneNode[] thumbNodes = menuScene.scenes[1].children;
        for (int i = 0; i < thumbNodes.length; i++) {
            thumbNodes[i].updateTransform(identity);
            // With ten nodes and 3 videos, nodes 0 to 2 are loaded and shown and 3 to 9 are
            // hidden. With 9 videos, nodes 0 to 7 are loaded and node 8 is shown without a load
            // here.
            if (i < mediaSource.getCount()) {
                // load thumbnails for all but the last two nodes
                if (i < thumbNodes.length - 2) {
                    int textureHandle = ((Texture2dUniform) thumbNodes[i].meshes[0].parts[0].material.bindings[0].uniform).textureId;
                    // get thumb data
                    mediaSource.moveToPosition(i);
                    thumbUris[i] = mediaSource.getUri();
                    thumbLoader.enqueue(mediaSource.getThumbnailPath(), textureHandle, mediaSource.getPath());
                    // Every thumbnail starts another Thread on the shared thumbLoader Runnable,
                    // which handles its queued requests.
                    new Thread(thumbLoader).start();
                }
                thumbNodes[i].visible = true;
                thumbNodes[i].children[0].visible = true;
            } else {
                thumbNodes[i].visible = false;
                thumbNodes[i].children[0].visible = false;
            }
        }
    }

    /**
     * Maps "thumbN_play" to slot N-1; for example, "thumb3_play" returns thumbUris[2]. Any other
     * string returns null.
     */
    public final Uri getThumbUri(String action) {
        switch (action) {
            case "thumb1_play":
                return thumbUris[0];
            case "thumb2_play":
                return thumbUris[1];
            case "thumb3_play":
                return thumbUris[2];
            case "thumb4_play":
                return thumbUris[3];
            case "thumb5_play":
                return thumbUris[4];
            case "thumb6_play":
                return thumbUris[5];
            case "thumb7_play":
                return thumbUris[6];
            case "thumb8_play":
                return thumbUris[7];
            case "thumb9_play":
                return thumbUris[8];
            case "thumb10_play":
                return thumbUris[9];
            default:
                return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is onboarding and 69 is playback. onActivityResult runs before onResume,
        // so the flag cleared here is seen there.
        switch (requestCode) {
            case 10: // returned from onboarding
                // Cancelled onboarding, which OnboardingActivity's back button produces, closes
                // the menu too. On success, control falls through and clears showOnboarding, like
                // a return from playback.
                if (resultCode != RESULT_OK) {
                    finish();
                    break;
                }
                // falls through
            case 69: // returned from playback
                showOnboarding = false;
                break;
            default:
                break;
        }
    }

    /**
     * Back does not leave directly. It reopens onboarding, and pressing back again there cancels
     * it, which finishes this activity through onActivityResult.
     */
    @Override
    public void onBackPressed() {
        // show onboarding screen
        startActivityForResult(new Intent(this, OnboardingActivity.class), 10);
    }

    @Override
    public void onCardboardTrigger() {
        super.onCardboardTrigger();
        // Nothing to do if no menu is activated
        if (pendingAction == null) return;
        // click feedback
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Plays key-press feedback for every recognised and unrecognised action, even a play
        // request that is then ignored.
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1);
        // fire the appropriate action based on the behavior
        switch (pendingAction) {
            case "play":
                // Nothing to do while the gaze is off the panel
                if (!gazeActive || selectedVideoUri == null) return;
                // immediately reset requested field, will request again as necessary
                pendingAction = null;
                Intent intent = new Intent(getApplicationContext(), PlayActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(selectedVideoUri, "video/*");
                // Passes the current head-view matrix to PlayActivity.
                intent.putExtra("net.ralvomex.vr.matrix", renderer.headView);
                // Request code 69 makes onActivityResult clear showOnboarding, so the return skips
                // onboarding.
                startActivityForResult(intent, 69);
                break;
            // Unlike play and settings, the reset and bucket actions leave pendingAction set, so a
            // further trigger repeats them.
            case "reset":
                cardboardView.resetHeadTracker();
                showToast(getResources().getString(R.string.tracker_reset), getResources().getInteger(R.integer.tracker_reset_toast_duration));
                break;
            case "settings":
                pendingAction = null;
                startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                break;
            case "next_bucket":
                // Wraps forward. For example, with 3 enabled buckets, index 2 goes to 0.
                bucketIndex = (bucketIndex + 1) % enabledBuckets.length;
                loadBucket();
                break;
            case "previous_bucket":
                // Adding the length before the remainder keeps the result non-negative, because
                // Java's % keeps the sign. For example, index 0 with 3 buckets gives (0-1+3)%3 =
                // 2.
                bucketIndex = (bucketIndex - 1 + enabledBuckets.length) % enabledBuckets.length;
                loadBucket();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations of onCreate and loadBucketList.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE stops the call-state callbacks registered in onCreate.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Setting showOnboarding on every pause means any return shows onboarding, unless
        // onActivityResult clears the flag first.
        super.onPause();
        cardboardView.onPause();
        // Set this so when we return, we always show instructions
        showOnboarding = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show instructions unless we came back from onboarding or playback
        if (showOnboarding) {
            // In this branch the cardboard view is not resumed; it stays paused until onboarding
            // returns and onResume runs again.
            startActivityForResult(new Intent(this, OnboardingActivity.class), 10);
        } else {
            // after alignment marker is visible for a set duration, fade it out
            handler.postDelayed(new DisableAlignmentMarkerTask(this), getResources().getInteger(R.integer.alignment_marker_duration));
            // Resuming the view restarts rendering, and the head tracker reset follows.
            cardboardView.onResume();
            cardboardView.resetHeadTracker();
            // refresh media source, if necessary
            if (bucketsDirty && menuScene != null) {
                // The refresh is posted with a 200 ms delay.
                handler.postDelayed(new MenuRefreshTask(this), 200);
                bucketsDirty = false;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Per-bucket keys are matched by prefix before the switch, because their names vary by
        // folder.
        if (key.startsWith("pref_key_bucket_")) {
            refreshEnabledBuckets();
            return;
        }
        switch (key) {
            case "pref_tracking_drift":
                cardboardView.setGyroBiasEstimationEnabled(prefs.getBoolean(key, false));
                break;
            case "pref_tracking_neck":
                cardboardView.setNeckModelEnabled(prefs.getBoolean(key, false));
                break;
            case "pref_look_gaze":
                try {
                    // Rebuilds all behaviors for the new mode, then updateNavigation attaches the
                    // right ones. If menuScene is not set yet, the resulting exception is reported
                    // as non-fatal.
                    configureButtons(prefs.getBoolean(key, false));
                    // refresh menu buttons
                    updateNavigation();
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(exceptionParser.getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                break;
            case "pref_privacy_ga":
                // The stored preference means sharing is allowed, so opt-out is its inverse. A
                // missing value defaults to sharing on.
                GoogleAnalytics.getInstance(this).setAppOptOut(!prefs.getBoolean(key, true));
                break;
        }
    }
}
