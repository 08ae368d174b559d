/*
 * Tests the path from the preferences screen through VideoLibraryActivity's picker into
 * VideoEditActivity, which shows a video's sbs and fov codes and writes them through
 * MetaContract.metaUri. A fake MediaStore provider serves a few known ids, and meta reads the
 * stored codes back. The spinner position selects the code: position i maps to SBS[i] and FOV[i],
 * and a video without a meta row gets the position 0 codes. A video missing from the media store
 * makes the editor report an error and close after two seconds.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.MetaContract;

/** Pick a video from the preferences screen, then set its sbs / fov codes. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /** The host's MediaStore: videos 5, 10, 11, 12 exist, none has a thumbnail. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row of id and file name for ids 5 and 10 to 12, and an empty cursor for any
         * other id.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(projection);
            long id = ContentUris.parseId(uri);
            if (id == 5 || id >= 10 && id <= 12) rows.addRow(new Object[]{id, "clip" + id + ".mp4"});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Spinner position i stands for SBS[i] and FOV[i]. Index 0 (100 and 200) is what a newly
     * picked video receives.
     */
    private static final int[] SBS = {100, 101, 103};
    private static final int[] FOV = {200, 201, 202};

    @Before
    public void mediaStore() {
        // Registered under the media authority, so MediaStore.Video URIs resolve to the fake
        // provider above.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private static Uri video(long id) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Returns the stored {sbs, fov} pair, or null when the video has no meta row.
     */
    private static int[] meta(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(MetaContract.metaUri, id), new String[]{"sbs", "fov"}, null, null, null)) {
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    private static VideoEditActivity edit(Intent intent) {
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Idling runs the work the editor posts after creation, so the tests see its finished
        // state.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void preferencesOpenPickerAndPickedVideoGetsDefaultRowAndHeader() {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose label starts with "Edit a video". That click must start
            // VideoLibraryActivity.
            if (list.getAdapter().getItem(i).toString().startsWith("Edit a video")) list.performItemClick(null, i, i);
        }
        Intent library = shadowOf(prefs).getNextStartedActivity();
        assertEquals(VideoLibraryActivity.class.getName(), library.getComponent().getClassName());

        VideoLibraryActivity picker = Robolectric.buildActivity(VideoLibraryActivity.class, library).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Picking video 5 makes the picker open it at once with ACTION_EDIT, again for a result.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video(5)));
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, open.intent.getAction());
        assertEquals(video(5), open.intent.getData());

        VideoEditActivity editor = edit(open.intent);
        assertEquals("clip5.mp4", ((TextView) editor.findViewById(R.id.video_title)).getText().toString());
        Bitmap header = ((BitmapDrawable) editor.findViewById(R.id.video_edit_header_layout).getBackground()).getBitmap();
        // The header background is a 1-pixel cyan bitmap, because video 5 has no thumbnail.
        assertEquals(1, header.getWidth());
        assertEquals(Color.CYAN, header.getPixel(0, 0));
        // Opening a video without a row stores the default codes, 100 and 200.
        assertEquals(100, meta(5)[0]);
        assertEquals(200, meta(5)[1]);

        editor.onBackPressed();
        shadowOf(picker).receiveResult(open.intent, shadowOf(editor).getResultCode(), null);
        // When the editor returns, the picker finishes too.
        assertTrue(picker.isFinishing());

        VideoLibraryActivity cancelled = Robolectric.buildActivity(VideoLibraryActivity.class, library).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Cancelling the pick finishes the picker without opening an editor.
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void spinnersShowStoredCodesAndWriteChosenCodes() {
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", 10 + i);
            row.put("sbs", SBS[i]);
            row.put("fov", FOV[i]);
            // Row i gets the codes at index i, so both spinners must open at position i.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MetaContract.metaUri, row);
            VideoEditActivity editor = edit(new Intent(Intent.ACTION_EDIT, video(10 + i)));
            Spinner sbs = editor.findViewById(R.id.video_edit_sbs_spinner);
            Spinner fov = editor.findViewById(R.id.video_edit_fov_spinner);
            assertEquals(i, sbs.getSelectedItemPosition());
            assertEquals(i, fov.getSelectedItemPosition());

            // Each editor moves to the next position, wrapping. For example, i = 2 gives position
            // 0, which must store 100 and 200 for video 12.
            int next = (i + 1) % 3;
            sbs.setSelection(next);
            fov.setSelection(next);
            ShadowLooper.idleMainLooper();
            assertEquals(SBS[next], meta(10 + i)[0]);
            assertEquals(FOV[next], meta(10 + i)[1]);
        }
    }

    @Test
    public void videoWithoutRowShowsErrorReportsItAndClosesAfterTwoSeconds() {
        // Video 99 is absent from the fake media store.
        VideoEditActivity editor = edit(new Intent(Intent.ACTION_EDIT, video(99)));
        assertEquals(editor.getString(R.string.video_edit_error), ShadowToast.getTextOfLatestToast());
        String hit = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        // The Analytics hit must report a non-fatal exception (exf=0) that names the thread and
        // the CursorIndexOutOfBoundsException.
        assertTrue(hit, hit.contains("&exf=0") && hit.contains("&exd=Thread: " + Thread.currentThread().getName()
                + ", Exception: android.database.CursorIndexOutOfBoundsException"));
        // At 1900 ms the editor is still open, and 100 ms later, at two seconds, it is finishing.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(editor.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(editor.isFinishing());
    }
}
