/*
 * A test fixture that drives MenuActivity end to end under Robolectric. Three shadows record each
 * texture's last upload by pairing the calling thread's bound texture with the text that thread
 * last drew. A ContentProvider under authority media serves folder rows. A MockWebServer serves
 * the catalogue and thumbnails, and sync runs VideoSyncAdapter directly against the app's
 * provider. Tests call start, then steer with look, touch and run: run advances the paused clock
 * in 16 ms frames and waits on the render thread, while waitFor polls the loader threads without
 * moving time. The static maps are shared and cleared by each new host.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.SceneNode;
import unnamed.Texture2dUniform;
import unnamed.VideoSyncAdapter;

/**
 * The host around the gallery, as a device gives it: MediaStore rows, the catalogue server and the
 * sync manager, the rotation-vector sensor, touches, the clock, and a GL that remembers what was
 * last uploaded into each texture (a text drawn for it, or the bitmap's source).
 */
final class GalleryHost {
    static final String TAG = "GalleryHost";

    /** GL_TEXTURE_2D binding of the calling thread (each loader thread has its own context). */
    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        /**
         * A thread that never bound a texture reads 0, so an upload there is recorded under
         * texture 0.
         */
        static final ThreadLocal<Integer> bound = ThreadLocal.withInitial(() -> 0);

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            bound.set(texture);
        }
    }

    /** The text last drawn by the calling thread. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        static final ThreadLocal<String> text = new ThreadLocal<>();

        @Implementation
        @Override
        protected void drawText(String s, float x, float y, Paint paint) {
            // The superclass still performs the draw, so the shadow canvas keeps its own
            // description of what was drawn.
            super.drawText(s, x, y, paint);
            // Each draw overwrites the value, so only the last string before an upload counts.
            text.set(s);
        }
    }

    @Implements(GLUtils.class)
    public static class Uploads {
        /**
         * This map is static and written from several loader threads. The GalleryHost constructor
         * clears it, so each test starts empty.
         */
        static final Map<Integer, String> textures = new ConcurrentHashMap<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The upload consumes the text, so a later plain bitmap upload on the same thread is
            // recorded as the bitmap's description, not as stale text.
            String what = TextCanvas.text.get();
            TextCanvas.text.remove();
            what = what != null ? what : shadowOf(bitmap).getDescription();
            textures.put(Gl.bound.get(), what);
            Log.i("GLES", "texture " + Gl.bound.get() + " <- " + what);
        }
    }

    /** MediaStore: folders of video ids; a video's thumbnail is /sdcard/thumbs/<id>.jpg. */
    public static class Media extends ContentProvider {
        /**
         * A TreeMap keeps the folder names sorted, so the DISTINCT query lists them
         * alphabetically.
         */
        static final Map<String, List<Long>> folders = new TreeMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Three query shapes are told apart. A thumbnails path returns one jpg path for the id
            // in args[0]. A DISTINCT first column lists the folder names. Any other query returns
            // id and file path for the folder named in args[0].
            if (uri.getPath().endsWith("/thumbnails")) {
                rows.addRow(new Object[]{"/sdcard/thumbs/" + args[0] + ".jpg"});
            } else if (projection[0].startsWith("DISTINCT")) {
                folders.keySet().forEach(name -> rows.addRow(new Object[]{name}));
            } else {
                // An unknown folder gives an empty cursor, not an error.
                for (long id : folders.getOrDefault(args[0], List.of())) {
                    rows.addRow(new Object[]{id, "/sdcard/" + args[0] + "/" + id + ".mp4"});
                }
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    /** Paths the catalogue server was asked for (thumbnails of the app's own videos). */
    final List<String> fetched = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * The body served for every path not under /t/. It starts as an empty list and is replaced by
     * each sync call.
     */
    private String catalogue = "[]";
    ActivityController<MenuActivity> controller;
    /** Unit vector the head looks along, as last turned. */
    float[] gaze = {0, 0, -1};
    MenuActivity menu;

    /**
     * Each argument is a folder name followed by space-separated numeric ids. For example, "A 1 2"
     * gives folder A with videos 1 and 2. A non-numeric id throws NumberFormatException.
     */
    GalleryHost(String... folders) {
        Uploads.textures.clear();
        Media.folders.clear();
        for (String folder : folders) {
            String[] f = folder.split(" ");
            List<Long> ids = new ArrayList<>();
            for (int i = 1; i < f.length; i++) ids.add(Long.parseLong(f[i]));
            Media.folders.put(f[0], ids);
        }
        // media is the MediaStore authority, so the app's MediaStore queries reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // With a rotation-vector sensor present, the menu can register its listener and look can
        // deliver events to it.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(rotation);
        // Animation and layout frames wait for the clock, as on a device (unpaused, an animator
        // would run to its end within one pass of the looper, moving the clock itself).
        ShadowChoreographer.setPaused(true);
    }

    /** The sync manager runs the catalogue sync; the server lists these ids (thumbnails at /t/<id>.jpg). */
    void sync(String... ids) throws IOException {
        // A host creates its server once. The catalogue URL preference is written before the first
        // sync reads it, and later syncs only change the served body.
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request is recorded, including thumbnail fetches the app makes later
                    // from its own threads.
                    fetched.add(request.getPath());
                    return new MockResponse().setBody(request.getPath().startsWith("/t/") ? "image" : catalogue);
                }
            });
            server.start();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("pref_key_catalogue_url", server.url("/").toString()).commit();
        }
        StringBuilder json = new StringBuilder("[");
        for (String id : ids) {
            // Example: ids v01, v02 give [{...v01...},{...v02...}]. A comma goes in only once the
            // builder holds more than the opening bracket.
            json.append(json.length() > 1 ? "," : "").append("{\"_id\":\"").append(id)
                    .append("\",\"_data\":\"").append(server.url("/v/" + id + ".mp4"))
                    .append("\",\"thumb\":\"").append(server.url("/t/" + id + ".jpg"))
                    .append("\",\"sbs\":100,\"fov\":200,\"fit\":1}");
        }
        // Set before the sync, so the dispatcher answers the adapter's request with this list.
        catalogue = json.append("]").toString();
        try (ContentProviderClient provider =
                     app.getContentResolver().acquireContentProviderClient("net.ralvomex.vr.provider")) {
            // onPerformSync runs on the test thread, so the video table is reconciled by the time
            // sync returns.
            new VideoSyncAdapter(app).onPerformSync(new Account("dummyaccount", "net.ralvomex.vr"),
                    new Bundle(), "net.ralvomex.vr.provider", provider, new SyncResult());
        }
    }

    /** The launcher starts the menu, onboarding answers OK, and the gallery loads. */
    MenuActivity start() {
        // setup() takes the menu through create, start, resume and visible.
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
        answerOnboarding(Activity.RESULT_OK);
        // Loaders run on their own threads, so this polls until the cursor is set, the bucket
        // title has been uploaded and every bucket cursor exists.
        waitFor("gallery loaded", () -> menu.mediaSource != null && text(node(0, 6)) != null
                && Arrays.stream(MenuActivity.getBucketCursors(menu)).allMatch(Objects::nonNull));
        Log.i(TAG, "gallery shown: bucket '" + text(node(0, 6)) + "', "
                + menu.mediaSource.getCount() + " video(s)");
        return menu;
    }

    /** Onboarding, which the menu asked for with request 10, finishes with this result. */
    void answerOnboarding(int result) {
        // Each getNext call removes the start it returns, so onboarding can be answered only once
        // per start.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(10, request.requestCode);
        assertEquals(request.intent, shadowOf(menu).getNextStartedActivity()); // the same start
        // Pause, deliver the result, resume: the order in which Android hands a result back to a
        // waiting activity.
        controller.pause();
        shadowOf(menu).receiveResult(request.intent, result, null);
        controller.resume();
        // One frame, so the window's layout pass (and its barrier in the main queue) is done.
        run(16);
    }

    SceneNode node(int scene, int root) {
        return menu.menuScene.scenes[scene].children[root];
    }

    static int texture(SceneNode node) {
        // Reads the first binding of the first part of the node's first mesh. A node whose uniform
        // there is not a Texture2dUniform throws ClassCastException.
        return ((Texture2dUniform) node.meshes[0].parts[0].material.bindings[0].uniform).textureId;
    }

    /** What was last uploaded into the node's texture. */
    static String text(SceneNode node) {
        // Null while nothing has been uploaded to that texture since this host was built.
        return Uploads.textures.get(texture(node));
    }

    /** Turns the head so that the gaze (the device's -z) points at (x, y, z). */
    void look(float x, float y, float z) {
        // The target is normalised, so any non-zero point works. A zero vector yields NaN
        // components.
        float n = (float) Math.sqrt(x * x + y * y + z * z);
        gaze = new float[]{x / n, y / n, z / n};
        // rotation from (0, 0, -1) to the target: axis (0,0,-1) x d, angle acos(-d.z)
        float ax = y / n, ay = -x / n, s = (float) Math.sqrt(ax * ax + ay * ay);
        float half = (float) Math.acos(-z / n) / 2;
        // For a target on the z axis the cross product vanishes, and the identity quaternion is
        // sent. Example: look(1, 0, 0) gives axis (0, -1, 0) and a half angle of 45 degrees, so q
        // = (0, -0.707, 0, 0.707), which turns -z onto +x.
        float[] q = s < 1e-6f ? new float[]{0, 0, 0, 1}
                : new float[]{ax / s * (float) Math.sin(half), ay / s * (float) Math.sin(half), 0, (float) Math.cos(half)};
        // The values are x, y, z, w, the layout a TYPE_ROTATION_VECTOR event carries.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(q).build());
    }

    /** Looks at the centre of a menu node (scene 0, world-fixed). */
    void lookAt(SceneNode node) {
        // Elements 12 to 14 of a column-major matrix are its translation, so this aims at the
        // node's origin.
        look(node.worldMatrix[12], node.worldMatrix[13], node.worldMatrix[14]);
    }

    /** Looks at thumbnail root i as it shows on the menu panel (scene 1 is drawn into the panel). */
    void lookAtThumb(int i) {
        float[] panel = node(0, 0).worldMatrix, thumb = node(1, i).worldMatrix;
        // The thumbnail's position goes through the panel's x scale and translation and its
        // negated y scale, at the panel's depth. Example: a panel scaled 2 at (0, 0, -5) with a
        // thumbnail at (0.5, 0.6) gives (1, -1.2, -5).
        look(panel[0] * thumb[12] + panel[12], -panel[5] * thumb[13] + panel[13], panel[14]);
    }

    void touch() {
        // A single ACTION_DOWN at (10, 10) with no matching up, sent to the menu's CardboardView.
        MenuActivity.getCardboardView(menu).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Lets ms of the clock pass, frame by frame, with the render thread keeping up. */
    void run(long ms) {
        // ms is rounded up to whole 16 ms frames. For example, run(40) runs three frames, 48 ms of
        // clock.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            CountDownLatch drawn = new CountDownLatch(1);
            // A runnable queued behind this frame runs only after the render thread has handled
            // everything before it. Awaiting it keeps the GL side in step with the clock.
            MenuActivity.getCardboardView(menu).queueEvent(drawn::countDown);
            try {
                assertTrue("render thread stuck", drawn.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A second idle, with no clock change, runs whatever the render thread posted back to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Dwells on a menu node long enough for its timer, then looks back at the panel's centre. */
    void dwell(SceneNode node, int timeoutRes) {
        lookAt(node);
        // 100 ms past the resource's timeout, so the dwell timer surely fires within the run.
        run(app.getResources().getInteger(timeoutRes) + 100);
        // Looking back at the panel ends the gaze on the node before the test's next step.
        lookAt(node(0, 0));
        run(32);
    }

    /** Waits for loader threads and the main looper, without moving the clock. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses real time because the loaders run on real threads, which the paused
        // clock does not drive.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            // idle runs only tasks that are already due, so pending animation frames stay where
            // they are.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void shutdown() throws IOException {
        if (server != null) server.shutdown();
    }
}
