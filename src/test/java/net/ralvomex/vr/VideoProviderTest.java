/*
 * Exercises the app's content provider through the application's ContentResolver, covering the
 * meta table keyed by integer ids and the video table keyed by free text ids. Each test builds
 * rows with the values helper, addresses single rows by appending an id to the table URI, and
 * checks results from the returned counts or by reading cursors back. The last test pins the MIME
 * type for each URI shape, and the IllegalArgumentException thrown for unknown URIs and for
 * operations on the wrong URI shape.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MetaContract;
import unnamed.VideoContract;

/** The provider that the manifest registers, driven through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {

    /**
     * The tests assume each one starts on empty tables: the first expects exactly one row left
     * after deleting one of two, and the second expects zero.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating key and value arguments and stores every value as its String form, so 100
     * and 1.5 go in as "100" and "1.5", leaving conversion to the provider's column types. An odd
     * number of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    /**
     * Counts the rows of an unfiltered query, closing the cursor through try-with-resources.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void metaRowsAreInsertedQueriedUpdatedAndDeleted() {
        // Two rows, ids 7 and 8, are inserted so the update and deletes below can be shown to
        // touch row 7 alone.
        resolver.insert(MetaContract.metaUri, values("_id", 7, "sbs", 100, "fov", 200));
        Uri row = Uri.withAppendedPath(MetaContract.metaUri, "7");
        resolver.insert(MetaContract.metaUri, values("_id", 8, "sbs", 101, "fov", 201));

        // Only sbs is given, so fov keeps its inserted 200, as the read-back checks.
        assertEquals(1, resolver.update(row, values("sbs", 103), null, null));
        try (Cursor c = resolver.query(row, new String[]{"sbs", "fov"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(103, c.getInt(0));
            assertEquals(200, c.getInt(1));
        }
        // The caller's filter is ANDed with the id.
        assertEquals(0, resolver.delete(row, "sbs = ?", new String[]{"100"}));
        // After the update, row 7 holds sbs 103, so this filter matches and removes it, leaving
        // row 8 as the only row.
        assertEquals(1, resolver.delete(row, "sbs = ?", new String[]{"103"}));
        assertEquals(1, count(MetaContract.metaUri));
    }

    @Test
    public void videoIdsAreTextAndQuoted() {
        // The id holds an apostrophe and a space, so it must travel as a text value; fit goes in
        // as the string "1.5" and reads back as a float.
        resolver.insert(VideoContract.videoUri, values("_id", "a'b c", "_data", "http://x/v.mp4", "sbs", 101, "fov", 202, "fit", 1.5));
        // appendPath percent-encodes the apostrophe and space, unlike the plain numeric ids of the
        // meta test.
        Uri row = VideoContract.videoUri.buildUpon().appendPath("a'b c").build();
        try (Cursor c = resolver.query(row, new String[]{"_data", "fit"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("http://x/v.mp4", c.getString(0));
            // A zero delta is enough because 1.5 is exact in binary floating point.
            assertEquals(1.5f, c.getFloat(1), 0f);
        }
        assertEquals(1, resolver.update(row, values("fov", 200), null, null));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, count(VideoContract.videoUri));
    }

    @Test
    public void typesAndUnknownUris() {
        // Bare table URIs give dir types and URIs with an id segment give item types; for video,
        // any segment, here "x", counts as an id.
        assertEquals("vnd.android.cursor.dir/vnd.net.ralvomex.vr.provider.meta", resolver.getType(MetaContract.metaUri));
        assertEquals("vnd.android.cursor.item/vnd.net.ralvomex.vr.provider.meta", resolver.getType(Uri.withAppendedPath(MetaContract.metaUri, "3")));
        assertEquals("vnd.android.cursor.dir/vnd.net.ralvomex.vr.provider.video", resolver.getType(VideoContract.videoUri));
        assertEquals("vnd.android.cursor.item/vnd.net.ralvomex.vr.provider.video", resolver.getType(Uri.withAppendedPath(VideoContract.videoUri, "x")));
        Uri unknown = Uri.parse("content://net.ralvomex.vr.provider/other");
        // getType answers null for an unmatched URI, while query on the same URI throws.
        assertNull(resolver.getType(unknown));
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Updates take single rows only.
            resolver.update(MetaContract.metaUri, values("sbs", 1), null, null);
            fail("update of a dir URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Inserts take only the table URI, so an id in the path is refused.
            resolver.insert(Uri.withAppendedPath(MetaContract.metaUri, "3"), values("sbs", 1));
            fail("insert on an item URI");
        } catch (IllegalArgumentException expected) {
        }
    }
}
