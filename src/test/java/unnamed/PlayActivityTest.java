/*
 * Drives PlayActivity under Robolectric, with the test acting as the host: it supplies media info
 * for the player, rotation-vector events for head pose, touches for the trigger, connectivity
 * changes and a paused frame clock it advances by hand. Each test launches through launch, waits
 * for the scene graph with awaitScene, then uses step to advance time in 16 ms frames synchronised
 * with the render thread, and look or dwell to aim the gaze at points on the plane z = -8.
 * Assertions read the scene graph (node visibility, button textures and uniforms), the renderer's
 * matrices and eye scenes, the MediaPlayer and stored provider rows. close tears down the last
 * controller; tests that relaunch destroy the earlier one themselves.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import net.ralvomex.vr.MenuActivity;
import net.ralvomex.vr.OnboardingActivity;
import net.ralvomex.vr.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The player as the program joins it; the test plays the host: media, sensor, touches, network, clock. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Registered with the SensorManager shadow in host, so the player finds a rotation-vector
     * sensor to listen to.
     */
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * The id 7 at its end is the _id that assertStored expects in the meta table.
     */
    private final Uri video7 = Uri.parse("content://media/external/video/media/7");
    /**
     * Set by launch and ended in close; a relaunch inside a test replaces it, so the old one is
     * destroyed first.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity a;
    /**
     * Set by awaitScene; button, rect and the scene-index assertions all read from it.
     */
    private SceneGraph menu;

    @Before
    public void host() {
        // With the Choreographer paused, frame callbacks follow the main looper clock, which step
        // advances by hand.
        ShadowChoreographer.setPaused(true);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(rotation);
    }

    @After
    public void close() {
        // Runs only if the test launched the player, ending its lifecycle before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    // ---- the host's part ----

    private static void idle() {
        // Runs everything already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for work of the program's own threads to show. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten second wall-clock bound, because the awaited work runs on real threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
            idle();
        }
        // A final idle runs whatever the finished work posted to the main thread.
        idle();
    }

    /** Advances the clock frame by frame, each time letting the render thread catch up and running what it posted. */
    private void step(long ms) throws InterruptedException {
        // Advances in 16 ms slices with a shorter last one: step(20) is a 16 ms slice, then a 4 ms
        // slice, each followed by a render-thread sync.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(16, ms - t), TimeUnit.MILLISECONDS);
            // The latch task is queued on the render thread, so once it counts down, everything
            // queued there ahead of it has run.
            CountDownLatch drawn = new CountDownLatch(1);
            PlayActivity.getCardboardView(a).queueEvent(drawn::countDown);
            assertTrue(drawn.await(5, TimeUnit.SECONDS));
            // Then runs what the render thread posted back to the main thread.
            idle();
        }
    }

    // head poses as rotation-vector quaternions: where the tracker was last reset, and the latest one
    private float[] headBase, pose;

    /** Turns the head (rotation-vector sensor) so the gaze meets (x, y, -8), then lets a frame draw. */
    private void look(float x, float y) throws InterruptedException {
        // For a target (x, y, -8), n is its distance and s its offset from the view axis; the turn
        // angle is acos(8 / n), so looking at (0, 6) gives n = 10 and acos(0.8), about 36.9
        // degrees.
        float n = (float) Math.sqrt(x * x + y * y + 64), s = (float) Math.hypot(x, y);
        // half is half that angle, and k scales (x, y) so the axis part has length sin(half); s =
        // 0 means straight ahead, giving a zero axis and the identity turn.
        float half = (float) Math.acos(8 / n) / 2, k = s == 0 ? 0 : (float) Math.sin(half) / s;
        // The axis (y, -x, 0) is perpendicular to both forward and the target, so the turn carries
        // -z onto the target; components are in x, y, z, w order.
        float[] q = {y * k, -x * k, 0, (float) Math.cos(half)}, b = headBase;
        // the pose is headBase (where the tracker was last reset) turned by q
        pose = new float[]{b[3] * q[0] + q[3] * b[0] + b[1] * q[2] - b[2] * q[1], b[3] * q[1] + q[3] * b[1] + b[2] * q[0] - b[0] * q[2],
                b[3] * q[2] + q[3] * b[2] + b[0] * q[1] - b[1] * q[0], b[3] * q[3] - b[0] * q[0] - b[1] * q[1] - b[2] * q[2]};
        // The pose goes straight to the registered listeners, and step(20) then lets a frame draw
        // with it.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(pose).setTimestamp(1).build());
        step(20);
    }

    /** Rests the gaze on (x, y) for ms, then on a free spot of the open panel. */
    private void dwell(float x, float y, long ms) throws InterruptedException {
        // Resting on the button for ms lets the dwell trigger, as the 1600 ms and 1100 ms calls
        // rely on.
        look(x, y);
        step(ms);
        // Moving away afterwards ends this gaze, so a second dwell on the same button starts
        // afresh, as the play and pause toggle needs.
        look(0, 0.45f);
    }

    private SceneNode button(int i) {
        // The buttons are children of scene 1's first node; the tests use 0 for head lock, 1 for
        // projection, 3 for play and pause, 8 for the progress bar, and 9 and 10 for the
        // rotations.
        return menu.scenes[1].children[0].children[i];
    }

    private static int texture(SceneNode node) {
        // Binding 0 of the first mesh part holds the button's texture uniform.
        return ((Texture2dUniform) node.meshes[0].parts[0].material.bindings[0].uniform).textureId;
    }

    private static float value(SceneNode node, int slot) {
        // For the progress bar, slot 0 holds the played fraction and slot 1 the buffered fraction,
        // as the assertions show.
        return ((FloatUniform) node.meshes[0].parts[0].material.bindings[slot].uniform).value;
    }

    private static void media(Uri uri) {
        // Gives the URI a 60 s duration and a preparation delay of 0, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private ActivityController<PlayActivity> launch(Uri uri, String type, boolean fromGallery) {
        // Each launch resets the head base to the identity quaternion, so gaze targets start from
        // straight ahead.
        headBase = new float[]{0, 0, 0, 1};
        controller = Robolectric.buildActivity(PlayActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type));
        // Marks MenuActivity as the caller; the first test launches without it and must get
        // through onboarding before the scene loads.
        if (fromGallery) shadowOf(controller.get()).setCallingActivity(new ComponentName(app, MenuActivity.class));
        // setup takes the activity through create, start, post-create, resume and visible.
        a = controller.setup().get();
        return controller;
    }

    /** Lets the first layout pass, then waits for the scene loader. */
    private void awaitScene() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        // The menu scene graph appears only once the loader's own thread finishes, so this polls
        // with waitFor.
        waitFor(() -> PlayActivity.getMenu(a) != null);
        menu = PlayActivity.getMenu(a);
    }

    /** The onboarding screen the player asked for on resume is gone through; the player resumes behind it. */
    private void completeOnboarding() {
        // The player must have asked for onboarding with startActivityForResult; the result is
        // delivered between pause and resume, the order a return from that screen takes.
        ShadowActivity.IntentForResult onboarding = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        controller.pause();
        shadowOf(a).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
        controller.resume();
    }

    private boolean playing() {
        return PlayActivity.getMediaPlayer(a).isPlaying();
    }

    /**
     * The analysis test waits for the "VideoAnalysis" thread to end before each count check.
     */
    private static boolean threadAlive(String name) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
    }

    /** Pulls the trigger: a touch on the Cardboard view. */
    private void touch() {
        View view = PlayActivity.getCardboardView(a);
        // Both events sit at (0, 0); where the press acts is set by the gaze from look.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The active network becomes one of this type (none if negative), and the change is broadcast. */
    private void network(int type) {
        // A negative type clears the active network; otherwise a connected network of that type is
        // installed.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The idle that follows delivers the broadcast to the player's receiver before the caller
        // asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** One of the app's own videos, streamed: its provider row, and the stream for the player. */
    private Uri stream() {
        String url = "http://localhost:8080/closeup.mp4";
        ContentValues row = new ContentValues();
        row.put("_id", "v1");
        row.put("_data", url);
        row.put("sbs", 101);
        row.put("fov", 201);
        row.put("fit", 1.5f);
        // Inserted as an app video row, so the player takes sbs, fov and fit from the provider, as
        // the redraw test checks.
        app.getContentResolver().insert(VideoContract.videoUri, row);
        // The shadow player takes its duration keyed by this URL, so nothing is fetched over the
        // network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The player is launched with the row's provider URI, not the stream URL.
        return Uri.withAppendedPath(VideoContract.videoUri, "v1");
    }

    private float[] rect(int scene) {
        // Binding 1 of a scene's first node is a vec4 texture rect: two scales then two offsets,
        // as the redraw test's expected values show.
        return ((Vec4Uniform) menu.scenes[scene].children[0].meshes[0].parts[0].material.bindings[1].uniform).values;
    }

    private void assertStored(int sbs, int fov) {
        // Exactly one meta row must exist, with video7's id 7 and the given codes.
        try (Cursor c = app.getContentResolver().query(MetaContract.metaUri, new String[]{"_id", "sbs", "fov"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals(sbs, c.getInt(1));
            assertEquals(fov, c.getInt(2));
        }
    }

    @Test
    public void afterOnboardingAVideoLoadsStartsAndItsFormatIsAnalysed() throws Exception {
        media(video7);
        launch(video7, "video/mp4", false);
        completeOnboarding();
        awaitScene();

        // Scene 8 is the overlay: child 0 the loading ring, 1 the gaze highlight and 2 the
        // message.
        SceneNode ring = menu.scenes[8].children[0];
        assertTrue(ring.visible);
        // At 1.5 s the ring's progress (slot 5) is past half and playback has not begun; by 2.1 s
        // the ring is gone and playback runs.
        step(1500);
        assertFalse(playing());
        assertTrue(value(ring, 5) > 0.5f);
        step(600);
        assertTrue(playing());
        assertFalse(ring.visible);
        assertTrue(menu.scenes[0].children[0].visible);

        // no stored layout: the "detecting format" hint blinks; after 300 decoded frames the analysis pulses run
        assertTrue(PlayActivity.getBlinkerAnimator(a).isRunning());
        assertTrue(menu.scenes[8].children[2].visible);
        SurfaceRenderer renderer = PlayActivity.getRenderer(a);
        // Queued as one render-thread task, so all 300 frames land before the next step.
        PlayActivity.getCardboardView(a).queueEvent(() -> { for (int i = 0; i < 300; i++) renderer.onFrameAvailable(null); });
        // Each pass advances 520 ms and waits until exactly one more result is counted and the
        // analysis thread has ended; the ten results split five and five between totalA and
        // totalB.
        for (int pass = 1; pass <= 10; pass++) {
            step(520);
            final int done = pass;
            waitFor(() -> renderer.analyzer.totalA + renderer.analyzer.totalB == done && !threadAlive("VideoAnalysis"));
        }
        assertEquals(5, renderer.analyzer.totalA);
        assertEquals(5, renderer.analyzer.totalB);
        assertFalse(PlayActivity.getBlinkerAnimator(a).isRunning());
        assertTrue(PlayActivity.isStalled(a));
        // With five and five the layout code settles on 100 and the player reports itself stalled.
        assertEquals(100, PlayActivity.getVideoParams(a).layoutCode);
        // No event is logged under the Analytics tag during all of this.
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }

    @Test
    public void theGazeMenuControlsPlaybackAndStopSavesTheLayout() throws Exception {
        media(video7);
        launch(video7, "video/mp4", true);
        awaitScene();
        // 2.1 s outlasts the loading ring, so playback runs before the gaze checks begin.
        step(2100);
        MediaPlayer player = PlayActivity.getMediaPlayer(a);
        SceneNode ring = menu.scenes[8].children[0], message = menu.scenes[8].children[2];

        // reset the tracker from scene 0: the gaze is forward again, the message shows for a while
        look(-4.5f, -4.5f);
        // Gazing at (-4.5, -4.5) for 1.6 s triggers the reset; the message shows and the ring
        // stays hidden.
        step(1600);
        assertTrue(message.visible);
        assertFalse(ring.visible);
        // From here on look turns targets from this pose, matching the tracker's new forward.
        headBase = pose;
        step(2000);
        assertFalse(message.visible);

        // dwell on the menu button opens the panel; it closes by itself unless the gaze goes over to it
        look(0, 6);
        step(1600);
        assertEquals(1, menu.currentIndex);
        // The gaze stays on the menu button, not on the panel, so 5.1 s later the panel has
        // closed.
        step(5100);
        assertEquals(0, menu.currentIndex);
        look(0, 0);
        // This dwell ends on the panel, so 5 s later it is still open.
        dwell(0, 6, 1600);
        assertEquals(1, menu.currentIndex);
        step(5000);
        assertEquals(1, menu.currentIndex);

        // progress and buffering
        a.onBufferingUpdate(player, 45);
        // A buffering percent of 45 becomes 0.45 in the bar's slot 1.
        assertEquals(0.45f, value(button(8), 1), 1e-6);
        // A frame-available call on the render thread refreshes the played fraction from
        // getCurrentPosition.
        PlayActivity.getCardboardView(a).queueEvent(() -> PlayActivity.getRenderer(a).onFrameAvailable(null));
        step(16);
        assertEquals(player.getCurrentPosition() / 60_000f, value(button(8), 0), 1e-3);
        assertTrue(value(button(8), 0) > 0);

        // play / pause
        dwell(-1, 0, 1600);
        assertFalse(player.isPlaying());
        assertEquals(menu.getTextureId("play"), texture(button(3)));
        dwell(-1, 0, 1600);
        assertTrue(player.isPlaying());
        assertEquals(menu.getTextureId("pause"), texture(button(3)));

        // seek from the gaze on the bar (x 1.175 of its half width 2.35), then skip back to 0
        dwell(1.175f, -0.8f, 1600);
        assertEquals(45_000, player.getCurrentPosition(), 200);
        assertEquals(0.75f, value(button(8), 0), 1e-3);
        // The button at (-2, 0) seeks back to 0.
        dwell(-2, 0, 1600);
        assertEquals(0, player.getCurrentPosition(), 200);
        assertEquals(0, value(button(8), 0), 1e-3);

        // volume: one step a dwell, never below 0
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The button at (1, 0) lowers the volume and (2, 0) raises it; 1.1 s is enough dwell for
        // either.
        dwell(1, 0, 1100);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dwell(2, 0, 1100);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // head lock (fisheye only) zooms to 100 degrees
        SurfaceRenderer renderer = PlayActivity.getRenderer(a);
        dwell(-2, 0.9f, 1600);
        assertEquals(menu.getTextureId("headfree"), texture(button(0)));
        // matrix[0] of the projection is 1 / tan(fov / 2), so 100 degrees gives 1 / tan(50
        // degrees), about 0.839.
        assertEquals(1 / Math.tan(Math.toRadians(50)), renderer.videoProjection.matrix[0], 1e-5);

        // projection cycle: spherical (rotations on, head lock off and unzoomed), perspective, fisheye
        dwell(-1, 0.9f, 1600);
        assertEquals(menu.getTextureId("spherical"), texture(button(1)));
        assertEquals(menu.getTextureId("headlock_disabled"), texture(button(0)));
        assertEquals(menu.getTextureId("rotatex"), texture(button(9)));
        assertEquals(menu.getTextureId("rotatey"), texture(button(10)));
        assertNull(button(0).behavior);
        // Spherical draws eye scenes 4 and 5, perspective 6 and 7, and fisheye 2 and 3.
        assertArrayEquals(new int[]{4, 5}, renderer.eyeSceneIds);
        // Leaving head lock undoes the zoom: 80 degrees gives 1 / tan(40 degrees).
        assertEquals(1 / Math.tan(Math.toRadians(40)), renderer.videoProjection.matrix[0], 1e-5);
        dwell(0, 0.9f, 1600);
        dwell(1, 0.9f, 1600);
        dwell(2, 0.9f, 1600);
        // The three dwells on this row add up to a quarter turn about the y axis.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1}, renderer.viewMatrix, 1e-6f);
        dwell(-1, 0.9f, 1600);
        assertEquals(menu.getTextureId("perspective"), texture(button(1)));
        assertArrayEquals(new int[]{6, 7}, renderer.eyeSceneIds);
        dwell(-1, 0.9f, 1600);
        assertEquals(menu.getTextureId("fisheye"), texture(button(1)));
        assertEquals(menu.getTextureId("headlock"), texture(button(0)));
        assertEquals(menu.getTextureId("rotatex_disabled"), texture(button(9)));
        assertNull(button(9).behavior);
        assertArrayEquals(new int[]{2, 3}, renderer.eyeSceneIds);
        // Fisheye puts the view matrix back to identity, compared with zero tolerance.
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, renderer.viewMatrix, 0);

        // zoom areas: the field of view moves a step a frame, within min_fov..max_fov
        dwell(2, -1.35f, 8000);
        assertEquals(100, PlayActivity.getFov(a), 0);
        dwell(-2, -1.35f, 16000);
        assertEquals(60, PlayActivity.getFov(a), 0);
        assertEquals(1 / Math.tan(Math.toRadians(30)), renderer.videoProjection.matrix[0], 1e-5);

        // stop in spherical: the layout is stored for this MediaStore video, then the player finishes
        dwell(-1, 0.9f, 1600);
        dwell(0, 0, 2100);
        assertTrue(a.isFinishing());
        assertStored(100, 201);

        // the next play starts in the stored layout; stopping again updates it
        controller.pause().stop().destroy();
        launch(video7, "video/mp4", true);
        awaitScene();
        step(2100);
        assertEquals(menu.getTextureId("spherical"), texture(button(1)));
        look(0, 6);
        step(1600);
        // One press moves spherical on to perspective, so the same row 7 is updated to projection
        // 202.
        dwell(-1, 0.9f, 1600);
        dwell(0, 0, 2100);
        assertTrue(a.isFinishing());
        assertStored(100, 202);
    }

    @Test
    public void streamingPausesWhileTheNetworkIsGoneOrMeteredAndResumesWhenItReturns() throws Exception {
        // Wi-Fi is up before launch, because a stream with no network or a mobile one ends the
        // player, as the warning test shows.
        network(ConnectivityManager.TYPE_WIFI);
        launch(stream(), "video/mp4", true);
        awaitScene();
        step(2100);
        assertTrue(playing());
        SceneNode message = menu.scenes[8].children[2];
        assertFalse(message.visible);

        // No network and a mobile network act alike: playback pauses, the message shows, and
        // buttons 3, 4 and 8 lose their behavior.
        for (int type : new int[]{-1, ConnectivityManager.TYPE_MOBILE}) {
            network(type);
            assertFalse(playing());
            assertTrue(message.visible);
            assertEquals(menu.getTextureId("play"), texture(button(3)));
            assertNull(button(3).behavior);
            assertNull(button(4).behavior);
            assertNull(button(8).behavior);
        }
        // Wi-Fi returning resumes playback with no press and restores all three behaviors.
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(playing());
        assertFalse(message.visible);
        assertNotNull(button(3).behavior);
        assertNotNull(button(4).behavior);
        assertNotNull(button(8).behavior);
    }

    @Test
    public void theStoredMenuLocationAndLookDistanceApplyInThePlayer() throws Exception {
        // Both preferences are written before launch so the player reads them at start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_playback_menu_location", "1").putInt("pref_key_look_dist", 25).commit();
        media(video7);
        launch(video7, "video/mp4", true);
        awaitScene();
        step(2100);
        // With a look distance of 25 the field of view is 70 degrees, giving matrix[0] = 1 /
        // tan(35 degrees).
        assertEquals(70, PlayActivity.getFov(a), 0);
        assertEquals(1 / Math.tan(Math.toRadians(35)), PlayActivity.getRenderer(a).videoProjection.matrix[0], 1e-5);
        SceneNode highlight = menu.scenes[8].children[1];
        // With menu location "1" the gaze highlight shows at (-6, 0) but not at (0, 6).
        look(0, 6);
        assertFalse(highlight.visible);
        look(-6, 0);
        assertTrue(highlight.visible);
    }

    @Test
    public void onRedrawMapsTheLayoutAndProjectionCodesOntoTheVideoScenes() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        launch(stream(), "video/mp4", true);
        awaitScene();
        // an app video's row gives its codes (101, 201 here), its fit as the zoom, and the stream
        VideoLayout layout = PlayActivity.getVideoParams(a);
        assertEquals(1.5f, layout.zoom, 0);
        assertEquals(DataSource.toDataSource("http://localhost:8080/closeup.mp4"),
                shadowOf(PlayActivity.getMediaPlayer(a)).getDataSource());
        SurfaceRenderer renderer = PlayActivity.getRenderer(a);
        // A 1920 by 1080 video gives the aspect checked on scenes 2 and 3 below.
        a.onVideoSizeChanged(PlayActivity.getMediaPlayer(a), 1920, 1080);
        float aspect = 1920f / 1080;
        // Per layout, the left and right eye rects: the whole frame for 100, halves side by side
        // for 101 with the right one offset 0.5 in x, and stacked halves for 103 with the right
        // one offset 0.5 in y.
        float[][] left = {{1, 1, 0, 0}, {0.5f, 1, 0, 0}, {1, 0.5f, 0, 0}};
        float[][] right = {{1, 1, 0, 0}, {0.5f, 1, 0.5f, 0}, {1, 0.5f, 0, 0.5f}};
        int[] sbs = {100, 101, 103};
        for (int i = 0; i < 3; i++) {
            layout.setLayoutCode(sbs[i]);
            // Projection codes 200, 201 and 202 select eye scenes 2 and 3, 4 and 5, and 6 and 7,
            // hence 2 + 2i and 3 + 2i.
            layout.setProjectionCode(200 + i);
            assertArrayEquals(new int[]{2 + 2 * i, 3 + 2 * i}, renderer.eyeSceneIds);
            // Every eye scene takes the current layout's rect, not only the pair being drawn.
            for (int scene = 2; scene < 8; scene++) {
                assertArrayEquals(scene % 2 == 0 ? left[i] : right[i], rect(scene), 0);
            }
            for (int scene = 2; scene < 4; scene++) {
                // Scenes 2 and 3 get the plain aspect on the first pass and 1.5 times it, the fit
                // zoom, on the others.
                assertEquals(i == 0 ? aspect : 1.5f * aspect, value(menu.scenes[scene].children[0], 2), 1e-6);
            }
        }
        // Code 102 is given the same right-eye rect as 103, and projection 203 the scenes 6 and 7
        // that 202 uses.
        layout.setLayoutCode(102);
        layout.setProjectionCode(203);
        assertArrayEquals(new int[]{6, 7}, renderer.eyeSceneIds);
        assertArrayEquals(right[2], rect(7), 0);
    }

    @Test
    public void aVideoThatCannotBePlayedShowsAWarningAndEndsThePlayer() throws Exception {
        Uri unknown = Uri.parse("content://com.example.videos/video/1"), streamed = stream();
        // Each case is network, URI, MIME type and the ms until the player finishes: 2.5 s for an
        // unknown provider or a non-video type, 3 s for a stream with no network or on mobile.
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, unknown, "video/mp4", 2500},
                {ConnectivityManager.TYPE_WIFI, video7, "audio/mpeg", 2500},
                {-1, streamed, "video/mp4", 3000},
                {ConnectivityManager.TYPE_MOBILE, streamed, "video/mp4", 3000}};
        for (Object[] c : cases) {
            // All cases share one test, so the previous player is destroyed before each relaunch.
            if (controller != null) controller.pause().stop().destroy();
            network((Integer) c[0]);
            launch((Uri) c[1], (String) c[2], true);
            awaitScene();
            assertTrue(menu.scenes[8].children[2].visible);
            // Checking 100 ms before the deadline and again at it pins finishing to that last 100
            // ms.
            step((Integer) c[3] - 100);
            assertFalse(a.isFinishing());
            step(100);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void inGazeModeTheTriggerKeepsThePlayParityAndSeeksWhereTheGazeMeetsTheBar() throws Exception {
        // In gaze mode a trigger press acts at once where the gaze points, with no dwell.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_look_gaze", true).commit();
        media(video7);
        launch(video7, "video/mp4", true);
        awaitScene();
        step(2100);
        MediaPlayer player = PlayActivity.getMediaPlayer(a);
        look(0, 6);
        // A press while looking at the menu button opens the panel.
        touch();
        assertEquals(1, menu.currentIndex);

        // an odd count of presses pauses and shows "play", an even one plays and shows "pause"
        look(-1, 0);
        touch();
        assertFalse(player.isPlaying());
        assertEquals(menu.getTextureId("play"), texture(button(3)));
        touch();
        assertTrue(player.isPlaying());
        assertEquals(menu.getTextureId("pause"), texture(button(3)));
        // leaving the player pauses it and counts as a press, so the next press plays again
        controller.pause();
        assertEquals(menu.getTextureId("play"), texture(button(3)));
        controller.resume();
        // After the resume the player asks for onboarding again; step(20) then lets a frame run
        // before the next press.
        completeOnboarding();
        step(20);
        touch();
        assertTrue(player.isPlaying());

        // the bar maps the gaze's x from -1..1 of its width onto 0..duration; the video's end counts as a press
        look(2.2325f, -0.8f);
        touch();
        step(16);
        assertEquals(58_500, player.getCurrentPosition(), 40);
        // The remaining 1.5 s runs out within 1.6 s, so playback ends with the bar at 1 and the
        // button showing play.
        step(1600);
        assertFalse(player.isPlaying());
        assertEquals(1, value(button(8), 0), 0);
        assertEquals(menu.getTextureId("play"), texture(button(3)));
        // Looking away and back starts a new gaze on the button before the press.
        look(0, 0.45f);
        look(-1, 0);
        touch();
        assertTrue(player.isPlaying());
    }
}
