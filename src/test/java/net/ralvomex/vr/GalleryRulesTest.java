/*
 * Robolectric tests of the gallery's rules, run with the three GalleryHost shadows. They cover
 * which folders become buckets and how stepping through them wraps, how ten thumbnail slots are
 * refilled while scrolling through thirteen videos, and when a gaze ray enters and leaves a node.
 * Each test builds its own host, and tearDown stops any catalogue server it started.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.MenuAnimationUpdater;
import unnamed.PreviousItemSelectListener;
import unnamed.ProgressAnimationListener;
import unnamed.SceneLoader;
import unnamed.SceneNode;
import unnamed.VisibilityListener;
import unnamed.VisibilityTrigger;

/** The rules the gallery's jobs rest on: buckets, thumbnail slots, and the gaze ray's hit test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GalleryHost.Gl.class, GalleryHost.TextCanvas.class, GalleryHost.Uploads.class})
public class GalleryRulesTest {

    private GalleryHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) host.shutdown();
    }

    /** The enabled buckets follow MediaStore and the folder switches; next / previous wrap over them. */
    @Test
    public void bucketsWrapOverTheEnabledFolders() throws Exception {
        host = new GalleryHost("A 1", "B 2", "C 3");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // State stored before start: B is known and switched off, and Gone is known but absent
        // from MediaStore.
        prefs.edit().putStringSet("buckets", Set.of("B", "Gone")).putBoolean("pref_key_bucket_B", false)
                .putBoolean("pref_key_bucket_Gone", true).commit();
        MenuActivity menu = host.start();
        // New folders come switched on, known ones keep their switch, vanished ones are dropped.
        assertEquals(Set.of("A", "B", "C"), prefs.getStringSet("buckets", null));
        assertTrue(prefs.getBoolean("pref_key_bucket_A", false) && prefs.getBoolean("pref_key_bucket_C", false));
        assertFalse(prefs.getBoolean("pref_key_bucket_B", true) || prefs.contains("pref_key_bucket_Gone"));
        // Folders take indices 1 to 3 in name order after bucket 0, whose title is vnorama. B, at
        // index 2, is off.
        assertArrayEquals(new Integer[]{0, 1, 3}, MenuActivity.getEnabledBuckets(menu));

        // Previous (dwell) from the first wraps to the last enabled folder, next (trigger) back again.
        new PreviousItemSelectListener(menu).onFinish(null, null);
        assertBucket(menu, 2, "C");
        // The pending action decides what the trigger does.
        MenuActivity.setPendingAction(menu, "next_bucket");
        menu.onCardboardTrigger();
        assertBucket(menu, 0, "vnorama");

        // Switching off the folder on show falls back to bucket 0.
        new PreviousItemSelectListener(menu).onFinish(null, null);
        assertBucket(menu, 2, "C");
        // A commit alone is enough: the running menu rebuilds its buckets from the preference
        // change, with no restart.
        prefs.edit().putBoolean("pref_key_bucket_C", false).commit();
        assertArrayEquals(new Integer[]{0, 1}, MenuActivity.getEnabledBuckets(menu));
        assertEquals(0, MenuActivity.getBucketIndex(menu));
    }

    private static void assertBucket(MenuActivity menu, int position, String title) {
        assertEquals(position, MenuActivity.getBucketIndex(menu));
        // The loader thread uploads the title, so this polls for it.
        GalleryHost.waitFor(title, () -> title.equals(GalleryHost.text(menu.menuScene.scenes[0].children[6])));
    }

    /**
     * Scrolling to the last row and back, every slot on the panel shows the video of its place in
     * the grid: ten slots in five rows cycle under thirteen videos, each refilled on its way in.
     */
    @Test
    public void thumbnailSlotsAreRecycledBothWays() throws Exception {
        host = new GalleryHost();
        List<String> ids = new ArrayList<>();
        List<Uri> videos = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            ids.add(String.format("v%02d", i));
            videos.add(Uri.parse("content://net.ralvomex.vr.provider/video/" + ids.get(i - 1)));
        }
        host.sync(ids.toArray(new String[0]));
        MenuActivity menu = host.start();
        // Slot 0's height before any scroll. It is the reference for every slot's grid row below.
        float top = menu.menuScene.scenes[1].children[0].worldMatrix[13];
        // A constant animator at play time 0, so every listener call below sees the same value,
        // 0.1.
        ValueAnimator step = ValueAnimator.ofFloat(0.1f, 0.1f);
        step.setCurrentPlayTime(0);

        MenuAnimationUpdater up = new MenuAnimationUpdater(menu);
        // Forty steps go well past the end of the list, so the scroll offset must stop at its
        // limit.
        for (int i = 0; i < 40; i++) {
            up.onAnimationUpdate(step);
            assertSlots(menu, top, videos);
        }
        // (13 - 5) / 2 is 4 in integer arithmetic, so the limit is four rows of 0.666666, about
        // 2.6667.
        assertEquals((13 - 5) / 2 * 0.666666f, menu.scrollOffset, 1e-4);
        // The scroll must have caused thirteen /t/ requests. waitFor gives the loader threads time
        // to make them.
        GalleryHost.waitFor("13 thumbnails", () -> host.fetched.stream().filter(p -> p.startsWith("/t/")).count() == 13);

        ProgressAnimationListener down = new ProgressAnimationListener(menu);
        for (int i = 0; i < 40; i++) {
            down.onAnimationUpdate(step);
            assertSlots(menu, top, videos);
        }
        assertEquals(0, menu.scrollOffset, 0);
        // After scrolling back, slot 0 is at its starting height again.
        assertEquals(top, menu.menuScene.scenes[1].children[0].worldMatrix[13], 1e-3);
    }

    private static void assertSlots(MenuActivity menu, float top, List<Uri> videos) {
        SceneNode[] slots = menu.menuScene.scenes[1].children;
        for (int s = 0; s < slots.length; s++) {
            float y = slots[s].worldMatrix[13];
            // A slot whose |y| minus its |y scale| is 1 or more lies outside the panel and is
            // skipped.
            if (Math.abs(y) - Math.abs(slots[s].worldMatrix[5]) >= 1) continue; // off the panel
            // Rows are 0.666666 apart and hold two videos, and slot parity picks the column.
            // Example: slot 3, one row below top at offset 0.666666, is in row 2, so it shows
            // video 2 * 2 + 1 = 5.
            int video = 2 * Math.round((top - y + menu.scrollOffset) / 0.666666f) + s % 2;
            String where = "slot " + s + " at offset " + menu.scrollOffset;
            // Slots past the last video must be hidden, and visible ones must hold their video's
            // row URI.
            assertEquals(where, video < videos.size(), slots[s].visible);
            if (video < videos.size()) assertEquals(where, videos.get(video), menu.thumbUris[s]);
        }
    }

    /** A gaze ray hits a node's box in the node's own frame (parent, scale), only ahead of the eye. */
    @Test
    public void gazeRayHitsOnlyTheNodeAhead() {
        SceneLoader loader = new SceneLoader(Uri.parse("android.resource://net.ralvomex.vr/raw/gallery"),
                RuntimeEnvironment.getApplication(), EGL14.eglGetCurrentContext(), null);
        // run() is called directly, so the scene is fully loaded on the next line.
        loader.run();
        List<String> events = new ArrayList<>();
        SceneNode next = loader.scene.scenes[0].children[4];       // 0.7 wide at (2.5, 2.5, -6)
        SceneNode thumb = loader.scene.scenes[1].children[1].children[0]; // 0.9 x 0.56 at (0.5, 0.666667, 0)
        VisibilityTrigger nextRay = new VisibilityTrigger(next, recorder("next", events));
        VisibilityTrigger thumbRay = new VisibilityTrigger(thumb, recorder("thumb", events));

        // The centre enters. At 2.8 the ray is 0.3 off, still inside the half-width 0.35, so no
        // event. At 2.9 it is 0.4 off, so it leaves.
        nextRay.update(eye(0, 0, 0, 2.5f, 2.5f, -6));
        nextRay.update(eye(0, 0, 0, 2.8f, 2.5f, -6));
        nextRay.update(eye(0, 0, 0, 2.9f, 2.5f, -6));
        // The node lies behind the eye here, so no enter is recorded.
        nextRay.update(eye(0, 0, 0, -2.5f, -2.5f, 6)); // the same line, looking away from the node
        // From (0, 0, 6), x 0.9 is 0.4 off the thumbnail's centre, within its half-width 0.45, so
        // it enters. Next, y 0.966667 is 0.3 off, past its half-height 0.28, so it leaves.
        thumbRay.update(eye(0, 0, 6, 0.9f, 0.666667f, 0));
        thumbRay.update(eye(0, 0, 6, 0.5f, 0.966667f, 0));
        assertEquals(List.of("enter next", "leave next", "enter thumb", "leave thumb"), events);
    }

    /** The eye's pose (eye to world) at o, looking at t: the ray starts at column 3, runs along -column 2. */
    private static float[] eye(float ox, float oy, float oz, float tx, float ty, float tz) {
        float[] view = new float[16], pose = new float[16];
        // setLookAtM builds the world-to-eye view with +y up. Its inverse is the eye-to-world pose
        // that VisibilityTrigger.update takes.
        Matrix.setLookAtM(view, 0, ox, oy, oz, tx, ty, tz, 0, 1, 0);
        Matrix.invertM(pose, 0, view, 0);
        return pose;
    }

    private static VisibilityListener recorder(String name, List<String> events) {
        // Events are recorded in call order, so the test checks the exact sequence and also proves
        // no extra events occur.
        return new VisibilityListener() {
            @Override public void onEnter(SceneNode node) { events.add("enter " + name); }
            @Override public void onLeave() { events.add("leave " + name); }
        };
    }
}
