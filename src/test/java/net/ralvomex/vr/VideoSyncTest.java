/*
 * Runs the catalogue sync adapter against a MockWebServer whose address is stored in the catalogue
 * preference, then reads the provider's video table back to see what was mirrored. Each call to
 * sync queues one response, runs onPerformSync with a fresh SyncResult on the test thread and
 * checks the requested path, so every sync consumes exactly one server request. The first test
 * chains three syncs on shared table state: an initial load of two entries, a catalogue that drops
 * one and changes the other, and a failing response that must leave the table alone. Between them
 * it lists the gallery's bucket 0 loader. The second test checks the account and periodic sync
 * that MenuActivity sets up when created.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MenuHandler;
import unnamed.VideoContract;
import unnamed.VideoSyncAdapter;

/** The catalogue sync fills the video table that the gallery shows as bucket 0. */
@RunWith(RobolectricTestRunner.class)
public class VideoSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Acquired in setUp and closed in tearDown; sync hands it to the adapter and table reads query
     * through it.
     */
    private ContentProviderClient provider;

    @Before
    public void setUp() throws Exception {
        // The server has to be started before server.url can give the address stored below.
        server.start();
        // The adapter takes the catalogue address from this preference, so every fetch reaches the
        // mock server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_catalogue_url", server.url("/").toString()).commit();
        provider = app.getContentResolver().acquireContentProviderClient("net.ralvomex.vr.provider");
    }

    @After
    public void tearDown() throws Exception {
        provider.close();
        server.shutdown();
    }

    /**
     * The response is queued first because onPerformSync fetches within the call; takeRequest then
     * returns that request for the path check, and the stats stay in the returned SyncResult.
     */
    private SyncResult sync(MockResponse response) throws Exception {
        server.enqueue(response);
        SyncResult result = new SyncResult();
        new VideoSyncAdapter(app).onPerformSync(new Account("dummyaccount", "net.ralvomex.vr"),
                new Bundle(), "net.ralvomex.vr.provider", provider, result);
        // Every sync requests the same fixed path below the configured address.
        assertEquals("/1574bddb75c78a6fd2251d61e2993b5146201319", server.takeRequest().getPath());
        return result;
    }

    /** Rows of the video table as "_id _data thumb_path sbs fov fit", by _id. */
    private List<String> table() throws Exception {
        List<String> rows = new ArrayList<>();
        // Ordering by _id makes the list order stable, so it can be compared with equals.
        try (Cursor c = provider.query(VideoContract.videoUri,
                new String[]{"_id", "_data", "thumb_path", "sbs", "fov", "fit"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // fit is read with getFloat, so a catalogue value of 1 appears as 1.0 in the
                // expected strings.
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
                        + c.getInt(3) + " " + c.getInt(4) + " " + c.getFloat(5));
            }
        }
        return rows;
    }

    @Test
    public void syncMirrorsTheCatalogueIntoBucketZero() throws Exception {
        // The catalogue's thumb field ends up in the thumb_path column, as the expected rows show.
        SyncResult first = sync(new MockResponse().setBody("["
                + "{\"_id\":\"a\",\"_data\":\"http://h/a.mp4\",\"thumb\":\"http://h/a.jpg\",\"sbs\":101,\"fov\":201,\"fit\":1.5},"
                + "{\"_id\":\"b\",\"_data\":\"http://h/b.mp4\",\"thumb\":\"http://h/b.jpg\",\"sbs\":100,\"fov\":200,\"fit\":1}]"));
        // Both entries are new to an empty table, so two inserts are counted.
        assertEquals(2, first.stats.numInserts);
        assertEquals(List.of("a http://h/a.mp4 http://h/a.jpg 101 201 1.5",
                "b http://h/b.mp4 http://h/b.jpg 100 200 1.0"), table());

        // The gallery's bucket 0 loader, as MenuHandler makes it.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).get();
        // Loader id 0 is bucket 0; loadInBackground runs directly on the test thread rather than
        // through a LoaderManager.
        CursorLoader loader = (CursorLoader) new MenuHandler(menu).onCreateLoader(0, null);
        try (Cursor c = loader.loadInBackground()) {
            List<String> listed = new ArrayList<>();
            while (c.moveToNext()) {
                listed.add(c.getString(c.getColumnIndexOrThrow("_id")) + " "
                        + c.getString(c.getColumnIndexOrThrow("thumb_path")));
            }
            // The loader's row order is not pinned, so the listed rows are sorted before
            // comparison.
            listed.sort(null);
            assertEquals(List.of("a http://h/a.jpg", "b http://h/b.jpg"), listed);
        }

        // "a" removed, "b" changed.
        SyncResult second = sync(new MockResponse().setBody(
                "[{\"_id\":\"b\",\"_data\":\"http://h/b2.mp4\",\"thumb\":\"http://h/b2.jpg\",\"sbs\":103,\"fov\":202,\"fit\":2}]"));
        // Against a table of a and b, a catalogue of b alone gives one update for b and one delete
        // for a.
        assertEquals(1, second.stats.numUpdates);
        assertEquals(1, second.stats.numDeletes);
        assertEquals(List.of("b http://h/b2.mp4 http://h/b2.jpg 103 202 2.0"), table());

        // A 500 status is counted as an I/O error and the table keeps the previous sync's rows, so
        // a failed fetch deletes nothing.
        SyncResult failed = sync(new MockResponse().setResponseCode(500).setBody("[]"));
        assertEquals(1, failed.stats.numIoExceptions);
        assertEquals(List.of("b http://h/b2.mp4 http://h/b2.jpg 103 202 2.0"), table());
    }

    @Test
    public void menuSetsUpTheAccountAndPeriodicSync() {
        // create alone is enough for MenuActivity to add the account and turn on automatic and
        // periodic sync.
        Robolectric.buildActivity(MenuActivity.class).create();
        Account account = new Account("dummyaccount", "net.ralvomex.vr");
        // Comparing as lists checks that exactly one account of this type exists.
        assertEquals(List.of(account), List.of(AccountManager.get(app).getAccountsByType("net.ralvomex.vr")));
        assertTrue(ContentResolver.getSyncAutomatically(account, "net.ralvomex.vr.provider"));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, "net.ralvomex.vr.provider").size());
        // The period is expected to equal the integer resource, which is in seconds.
        assertEquals(app.getResources().getInteger(R.integer.sync_interval_seconds),
                ContentResolver.getPeriodicSyncs(account, "net.ralvomex.vr.provider").get(0).period);
    }
}
