/*
 * Drives MenuActivity, the VR gallery, through GalleryHost as a user would: it turns the head
 * toward scene nodes, lets virtual time run for dwell timeouts, touches the trigger and syncs a
 * video catalogue. Tests read the result from node visibility, node text, world matrices, fetched
 * thumbnail paths, stored preferences and the intents the menu starts. Each test builds its own
 * host, and the shared host field is shut down after every test. Scene node coordinates are used
 * as the assertions fix them: (0, 6) is the title, (1, i) is thumbnail slot i, (3, 0) is the
 * progress ring and (3, 2) is the toast.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.google.android.gms.analytics.Tracker;
import com.google.vrtoolkit.cardboard.CardboardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import unnamed.SceneNode;

/** The VR gallery from its launcher, driven as a user does: look, dwell, touch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GalleryHost.Gl.class, GalleryHost.TextCanvas.class, GalleryHost.Uploads.class})
public class MenuActivityTest {

    // Assigned on the first line of every test, so tearDown always has a host to shut down.
    private GalleryHost host;

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    /** Onboarding first, then the gallery with bucket 0, the app's own videos. */
    @Test
    public void startsGallery() throws Exception {
        // Syncing an empty catalogue before the start leaves bucket 0 without any videos.
        host = new GalleryHost();
        host.sync();
        MenuActivity menu = host.start();

        // Bucket 0 shows the title "vnorama", the name that the other tests reach again by
        // wrapping past the last device folder.
        assertEquals("vnorama", GalleryHost.text(host.node(0, 6)));
        SceneNode toast = host.node(3, 2);
        assertTrue(toast.visible);
        GalleryHost.waitFor("toast", () -> menu.getString(R.string.warning_no_videos).equals(GalleryHost.text(toast)));
        // While no video exists, none of the ten thumbnail slots under scene 1 is shown.
        for (SceneNode thumb : menu.menuScene.scenes[1].children) assertFalse(thumb.visible);

        // The catalogue sync brings three videos; the gallery reloads bucket 0 with them.
        host.sync("a", "b", "c");
        // Waits until three paths under /t/ have been fetched and all three first slots carry
        // text, so the later visibility checks cannot run ahead of the reload.
        GalleryHost.waitFor("thumbnails", () -> thumbnailsFetched(host) == 3
                && IntStream.range(0, 3).allMatch(i -> GalleryHost.text(host.node(1, i)) != null));
        // The paths are sorted so the check does not depend on the order in which the fetches
        // finish.
        assertEquals(List.of("/t/a.jpg", "/t/b.jpg", "/t/c.jpg"),
                host.fetched.stream().filter(p -> p.startsWith("/t/")).sorted().toList());
        // Only slots 0 to 2 are shown for three videos, and each slot's first child follows its
        // slot.
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 3, host.node(1, i).visible);
            assertEquals(i < 3, host.node(1, i).children[0].visible);
        }

        // After back, an OK answer from onboarding must leave the menu running.
        // OnboardingActivityTest shows that a cancel finishes it instead.
        menu.onBackPressed();
        host.answerOnboarding(Activity.RESULT_OK);
        assertFalse(menu.isFinishing());
    }

    /** Next / previous bucket over the device's video folders, wrapping; dwell, then gaze mode. */
    @Test
    public void nextAndPreviousBucketWrapInDwellAndGazeMode() throws Exception {
        // Each argument is a folder name followed by its video ids, as assertThumbnails later
        // confirms: Camera holds 11 and 12, and Movies holds 21.
        host = new GalleryHost("Camera 11 12", "Movies 21");
        MenuActivity menu = host.start();
        assertEquals(Set.of("Camera", "Movies"), prefs(menu).getStringSet("buckets", null));
        SceneNode previous = host.node(0, 3), next = host.node(0, 4), title = host.node(0, 6);
        assertTrue(previous.visible && next.visible);

        // Next steps from vnorama to Camera and then to Movies, and wraps back to vnorama after
        // the last folder.
        for (String bucket : new String[]{"Camera", "Movies", "vnorama"}) {
            String before = GalleryHost.text(title);
            host.lookAt(next);
            // 800 ms into the dwell the ring is visible but the bucket has not changed yet.
            host.run(800);
            assertTrue("progress ring while dwelling", host.node(3, 0).visible);
            assertEquals(before, GalleryHost.text(title));
            // The total wait is 800 + skip_bucket_timeout − 700, which is the timeout plus 100 ms,
            // just past the point where the switch fires.
            host.run(menu.getResources().getInteger(R.integer.skip_bucket_timeout) - 700);
            GalleryHost.waitFor(bucket, () -> bucket.equals(GalleryHost.text(title)));
            if (bucket.equals("Camera")) {
                assertThumbnails(host, "11", "12");
            }
            // Looking away at node (0, 0) must hide the ring within one 32 ms step, and the next
            // loop round then starts a fresh dwell.
            host.lookAt(host.node(0, 0));
            host.run(32);
            assertFalse(host.node(3, 0).visible);
        }

        // In gaze mode a 1600 ms dwell no longer switches buckets. Only the touch does, and
        // previous wraps from vnorama to Movies.
        prefs(menu).edit().putBoolean("pref_look_gaze", true).commit();
        host.lookAt(previous);
        host.run(1600);
        assertEquals("vnorama", GalleryHost.text(title));
        host.touch();
        GalleryHost.waitFor("Movies", () -> "Movies".equals(GalleryHost.text(title)));
        assertThumbnails(host, "21");
    }

    // Waits for each slot's text to name the thumbnail file of its id, then checks that exactly
    // the first ids.length of the ten slots are visible.
    private static void assertThumbnails(GalleryHost host, String... ids) {
        for (int i = 0; i < ids.length; i++) {
            String thumb = "Bitmap for file:/sdcard/thumbs/" + ids[i] + ".jpg";
            SceneNode slot = host.node(1, i);
            GalleryHost.waitFor(thumb, () -> thumb.equals(GalleryHost.text(slot)));
        }
        for (int i = 0; i < 10; i++) assertEquals(i < ids.length, host.node(1, i).visible);
    }

    /** More than six videos: the scroll buttons move the rows and fill the recycled slots. */
    @Test
    public void scrollsThumbnailRowsWhenMoreThanSixVideos() throws Exception {
        // Nine videos is one more than the eight slots filled at the start.
        host = new GalleryHost();
        host.sync("v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9");
        host.start();
        GalleryHost.waitFor("8 thumbnails", () -> thumbnailsFetched(host) == 8
                && IntStream.range(0, 8).allMatch(i -> GalleryHost.text(host.node(1, i)) != null));
        // With nine videos only eight thumbnails are fetched at first. Slot 8 is already visible
        // without text, and slot 9 stays hidden.
        assertFalse(host.fetched.contains("/t/v9.jpg"));
        assertNull(GalleryHost.text(host.node(1, 8)));
        assertTrue(host.node(1, 8).visible);
        assertFalse(host.node(1, 9).visible);
        SceneNode up = host.node(0, 1), down = host.node(0, 2), first = host.node(1, 0);
        assertTrue(up.visible && down.visible);

        // Up to the last row (two rows for nine videos): row 0 wraps round below, v9 fills slot 8.
        float top = first.worldMatrix[13];
        host.lookAt(up);
        host.run(1600);
        // Scrolling up puts slot 0 two rows higher and then five rows lower, because it wraps
        // round below. The net move is three rows down: top + 1.333332 − 3.33333 ≈ top − 2.0.
        assertEquals(top + 2 * ROW - 5 * ROW, first.worldMatrix[13], 1e-3);
        // Recycling slot 8 triggers the fetch for v9, and slot 9 still stays hidden.
        GalleryHost.waitFor("v9", () -> GalleryHost.text(host.node(1, 8)) != null);
        assertTrue(host.fetched.contains("/t/v9.jpg"));
        assertFalse(host.node(1, 9).visible);

        host.lookAt(down);
        host.run(1600);
        // Scrolling down again returns slot 0 exactly to its starting height.
        assertEquals(top, first.worldMatrix[13], 1e-3);

        // Shrinking the catalogue to six videos hides both scroll buttons and leaves slot 6
        // hidden.
        host.sync("v1", "v2", "v3", "v4", "v5", "v6");
        GalleryHost.waitFor("scroll buttons hidden", () -> !up.visible && !down.visible);
        assertFalse(host.node(1, 6).visible);
    }

    // The vertical distance between thumbnail rows that the scroll assertions expect in world
    // units.
    private static final float ROW = 0.666666f;

    // Counts only the fetched paths under /t/, which are the thumbnail fetches. host.fetched can
    // also hold other paths.
    private static long thumbnailsFetched(GalleryHost host) {
        return host.fetched.stream().filter(p -> p.startsWith("/t/")).count();
    }

    /** A thumbnail looked at on the panel plays, after the dwell or at the trigger in gaze mode. */
    @Test
    public void playsTheThumbnailLookedAt() throws Exception {
        host = new GalleryHost();
        host.sync("a", "b", "c");
        MenuActivity menu = host.start();
        host.lookAtThumb(1);
        // At 200 ms short of thumb_timeout nothing has started, and 300 ms more passes the timeout
        // by 100 ms. peek leaves the queue untouched, while get consumes the entry.
        host.run(menu.getResources().getInteger(R.integer.thumb_timeout) - 200);
        assertNull(shadowOf(menu).peekNextStartedActivityForResult());
        host.run(300);
        ShadowActivity.IntentForResult play = shadowOf(menu).getNextStartedActivityForResult();
        assertPlays("b", play, host);

        // Back from playback, facing forward (the menu resets the tracker): no onboarding this time.
        host.look(0, 0, -1);
        // Pausing, delivering the result and resuming follow the order Android uses when a started
        // activity returns.
        host.controller.pause();
        shadowOf(menu).receiveResult(play.intent, Activity.RESULT_OK, null);
        host.controller.resume();
        // A return from playback while facing forward must not start onboarding again.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        prefs(menu).edit().putBoolean("pref_look_gaze", true).commit();
        // In gaze mode a 32 ms look only selects the thumbnail, and the touch plays it.
        host.lookAtThumb(2);
        host.run(32);
        host.touch();
        assertPlays("c", shadowOf(menu).getNextStartedActivityForResult(), host);
    }

    private static void assertPlays(String id, ShadowActivity.IntentForResult play, GalleryHost host) {
        // The request code must be 69, and the data must be the app provider's video URI with the
        // id appended.
        assertEquals(69, play.requestCode);
        Intent intent = play.intent;
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("content://net.ralvomex.vr.provider/video/" + id), intent.getData());
        assertEquals("video/*", intent.getType());
        // The head view as GL reads it: its third row, the eye's z axis, is the reverse of the gaze.
        float[] head = intent.getFloatArrayExtra("net.ralvomex.vr.matrix");
        // android.opengl matrices are column-major, so indices 2, 6 and 10 hold the third row.
        assertArrayEquals(host.gaze, new float[]{-head[2], -head[6], -head[10]}, 1e-4f);
    }

    /** Reset makes the current pose the forward one and shows the toast for its duration. */
    @Test
    public void resetsHeadTrackerWithToast() throws Exception {
        host = new GalleryHost();
        host.sync("a");
        MenuActivity menu = host.start();
        // Node (0, 5) is the reset control. The dwell waits 100 ms past reset_tracker_timeout.
        host.lookAt(host.node(0, 5));
        host.run(menu.getResources().getInteger(R.integer.reset_tracker_timeout) + 100);
        float[] forward = new float[16];
        Matrix.setIdentityM(forward, 0);
        // After the reset the head view equals the identity, so the current pose becomes forward.
        assertArrayEquals(forward, menu.renderer.headView, 1e-5f);
        SceneNode toast = host.node(3, 2);
        assertTrue(toast.visible);
        int duration = menu.getResources().getInteger(R.integer.tracker_reset_toast_duration);
        // Counted from the reset, the toast is still shown at duration − 200 ms and gone by
        // duration + 200 ms.
        host.run(duration - 300);
        assertTrue(toast.visible);
        host.run(400);
        assertFalse(toast.visible);
        // The reset message stays in the toast's text after the toast is hidden.
        GalleryHost.waitFor("toast text", () -> menu.getString(R.string.tracker_reset).equals(GalleryHost.text(toast)));
    }

    /** Settings opens the preferences; the running menu follows what is changed there. */
    @Test
    public void settingsOpenPreferencesAndTheMenuFollowsThem() throws Exception {
        host = new GalleryHost("Camera 11");
        MenuActivity menu = host.start();
        // One device folder plus vnorama is enough for both bucket buttons to show.
        assertTrue(host.node(0, 3).visible && host.node(0, 4).visible);
        // Node (0, 7) is the settings control. Its dwell starts PreferencesActivity as a plain
        // activity, not for a result.
        host.dwell(host.node(0, 7), R.integer.preference_button_timeout);
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        host.controller.pause();
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup();
        // Each device folder gets a preference with the key pref_key_bucket_ followed by the
        // folder name, titled with that name.
        assertEquals("Camera", screen.get().findPreference("pref_key_bucket_Camera").getTitle());

        // Look distance: a position picked in the dialog survives the screen's saved state (parcelled,
        // as when the process is gone) and is stored on OK.
        tap(screen.get(), "pref_key_look_dist");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(android.R.id.progress)).setProgress(80);
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The parcel is rewound before reading, otherwise readBundle would start after the written
        // data.
        parcel.setDataPosition(0);
        saved = parcel.readBundle(PreferencesActivity.class.getClassLoader());
        screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup(saved);
        // The recreated screen shows the distance dialog again, restored at position 80.
        AlertDialog distance = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(80, ((SeekBar) distance.findViewById(android.R.id.progress)).getProgress());
        distance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(48); // the dialog's dismissal waits for its window's frames
        // The value stored under the key is the seek bar's position, 80.
        assertEquals(80, prefs(menu).getInt("pref_key_look_dist", 0));

        CardboardView view = MenuActivity.getCardboardView(menu);
        tap(screen.get(), "pref_tracking_drift");
        tap(screen.get(), "pref_tracking_neck");
        // The CardboardView fields are read by reflection to prove that the running menu applied
        // both tracking toggles at once.
        assertEquals(true, ReflectionHelpers.getField(view, "gyroBiasEstimationEnabled"));
        assertEquals(true, ReflectionHelpers.getField(view, "neckModelEnabled"));
        Tracker tracker = ((AnalyticsApplication) menu.getApplication()).getTracker();
        int hits = ShadowLog.getLogsForTag("Analytics").size();
        // The first tap on pref_privacy_ga opts out, so a sent hit adds no Analytics log. The
        // second tap opts back in, and the next hit adds exactly one log.
        tap(screen.get(), "pref_privacy_ga");
        tracker.send(Map.of("&t", "event"));
        assertEquals("opted out", hits, ShadowLog.getLogsForTag("Analytics").size());
        tap(screen.get(), "pref_privacy_ga");
        tracker.send(Map.of("&t", "event"));
        assertEquals(hits + 1, ShadowLog.getLogsForTag("Analytics").size());
        tap(screen.get(), "pref_look_gaze");
        // Turning Camera off leaves vnorama as the only bucket, and turning gaze on makes the
        // trigger act on the control being looked at.
        tap(screen.get(), "pref_key_bucket_Camera");
        screen.pause().stop().destroy();

        // Back in the menu (through onboarding): one bucket left, and gaze + trigger opens settings.
        host.controller.resume();
        host.answerOnboarding(Activity.RESULT_OK);
        host.run(300);
        // With a single bucket, the previous and next buttons are hidden 300 ms after the resume.
        assertFalse(host.node(0, 3).visible || host.node(0, 4).visible);
        host.lookAt(host.node(0, 7));
        host.run(32);
        host.touch();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on the preference's row. */
    private static void tap(PreferencesActivity screen, String key) {
        // Passing the preference screen runs the same click path that a tap on the row takes.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    // The menu and the preferences screen share these default preferences, and the tests write to
    // them directly.
    private static SharedPreferences prefs(MenuActivity menu) {
        return PreferenceManager.getDefaultSharedPreferences(menu);
    }
}
