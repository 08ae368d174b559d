/*
 * A sync adapter that fetches the catalogue over HTTP with Retrofit and Gson, then reconciles it
 * row by row against the video table through the ContentProviderClient. A network failure or an
 * error status counts as an I/O exception and leaves the table as it was. A failing provider call
 * ends the reconcile at that point, with the rows already written kept. The sync manager gets the
 * update, insert and delete counts through SyncResult.
 */
package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import net.ralvomex.vr.R;
import net.ralvomex.vr.VideoAPI;

import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Mirrors the catalogue into the provider's video table. The catalogue comes from VideoAPI.getAll
 * at the base URL in the default preference "pref_key_catalogue_url" (R.string.catalogue_url when
 * unset). After a sync the table holds exactly the listed entries: listed ids already present are
 * updated, new ones inserted, the rest deleted.
 */
public final class VideoSyncAdapter extends AbstractThreadedSyncAdapter {

    public VideoSyncAdapter(Context context) {
        // Passing true as autoInitialize lets the framework mark the account syncable by itself
        // when asked to initialise, with no extra work here.
        super(context, true);
    }

    @Override
    public final void onPerformSync(Account account,
                                    Bundle extras,
                                    String authority,
                                    ContentProviderClient provider,
                                    SyncResult syncResult) {
        List<VideoMetadata> catalogue;
        try {
            // A fresh client is built on every sync, so a changed catalogue URL preference takes
            // effect on the next run. execute blocks this sync thread until the response arrives.
            Response<List<VideoMetadata>> response = new Retrofit.Builder()
                    .baseUrl(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getString("pref_key_catalogue_url", getContext().getString(R.string.catalogue_url)))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(VideoAPI.class)
                    .getAll()
                    .execute();
            // An error status is a failed fetch too. Either way the table is not touched.
            if (!response.isSuccess()) {
                syncResult.stats.numIoExceptions++;
                return;
            }
            catalogue = response.body();
        } catch (IOException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
            return;
        }
        try {
            // Ids stored now. Each listed id is taken out; whatever is left is no longer listed.
            HashSet<String> stale = new HashSet<>();
            // There is no selection, so every stored id starts out stale. Only the _id column is
            // read.
            Cursor cursor = provider.query(VideoContract.videoUri, new String[]{"_id"}, null, null, null);
            while (cursor.moveToNext()) {
                stale.add(cursor.getString(0));
            }
            cursor.close();
            // Example: with {a, b} stored and the catalogue [b, c], b leaves the stale set and is
            // updated, c is inserted, and a stays in the set and is deleted below.
            for (VideoMetadata video : catalogue) {
                ContentValues values = new ContentValues();
                values.put("_id", video.id);
                values.put("_data", video.path);
                values.put("thumb_path", video.thumbnail);
                values.put("sbs", video.stereo);
                values.put("fov", video.fov);
                values.put("fit", video.fit);
                // remove is true only for an id still in the set, so a repeated catalogue id takes
                // the insert branch on its second occurrence.
                if (stale.remove(video.id)) {
                    provider.update(rowUri(video.id), values, null, null);
                    syncResult.stats.numUpdates++;
                } else {
                    provider.insert(VideoContract.videoUri, values);
                    syncResult.stats.numInserts++;
                }
            }
            // Deletes come only after every insert and update, each addressed by the id's row URI.
            for (String id : stale) {
                provider.delete(rowUri(id), null, null);
                syncResult.stats.numDeletes++;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            syncResult.stats.numParseExceptions++;
        }
    }

    /**
     * video/<id>, with the id encoded as one path segment; the provider decodes it and quotes it
     * in its SQL.
     */
    private static Uri rowUri(String id) {
        return VideoContract.videoUri.buildUpon().appendPath(id).build();
    }
}
