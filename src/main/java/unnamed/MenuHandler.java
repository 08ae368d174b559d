/*
 * Drives menu startup on the activity's message queue and passes media cursors back to the
 * activity. Message 120 carries an EGL context and sets up a scene loader thread plus title and
 * thumbnail loaders that share it. The scene loader answers with 334981 or 334982. On success the
 * scene is published and LoadSceneTask is queued. That task answers 24588, which starts one cursor
 * loader per bucket name. Each finished cursor is stored by loader id, and the bucket on screen is
 * reloaded when its own cursor arrives.
 */
package unnamed;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import net.ralvomex.vr.MenuActivity;

public final class MenuHandler extends Handler implements LoaderManager.LoaderCallbacks {
    final MenuActivity activity;

    public MenuHandler(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public MenuHandler(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // All three loaders receive the same EGL context from message.obj. Only the scene
            // loader is started on its own thread here; the thumbnail loader is only flagged as
            // running.
            case 120:
                MenuActivity.setSceneLoader(activity, new SceneLoader(Uri.parse("android.resource://net.ralvomex.vr/raw/gallery"), activity.getApplicationContext(), (EGLContext) message.obj, MenuActivity.getHandler(activity)));
                new Thread(MenuActivity.getSceneLoader(activity), "glTFLoaderThread").start();
                MenuActivity.setTitleLoader(activity, new TextTextureThread((EGLContext) message.obj, MenuActivity.getLock(activity), MenuActivity.getHandler(activity)));
                MenuActivity.setThumbLoader(activity, new BitmapLoaderThread((EGLContext) message.obj, MenuActivity.getLock(activity), MenuActivity.getHandler(activity), activity.getApplicationContext()));
                MenuActivity.getThumbLoader(activity).running = true;
                return;
            case 334981:
                MenuActivity.setMenuScene(activity, MenuActivity.getSceneLoader(activity).scene);
                // Both overlay nodes start hidden before the scene is handed over on the view's
                // event queue.
                MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
                MenuActivity.getMenuScene(activity).scenes[3].children[2].visible = false;
                MenuActivity.getCardboardView(activity).queueEvent(new LoadSceneTask(this));
                return;
            // A load failure is only printed, and no scene is set.
            case 334982:
                ((Exception) message.obj).printStackTrace();
                return;
            case 24588:
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                MenuActivity.configureButtons(activity, defaultSharedPreferences.getBoolean("pref_look_gaze", false));
                // Each bucket name gets one loader, and its array index is the loader id;
                // onCreateLoader and onLoadFinished both use that id to choose the query and the
                // cursor slot.
                for (int i = 0; i < MenuActivity.getBucketNames(activity).length; i++) {
                    activity.getLoaderManager().initLoader(i, null, this);
                }
                return;
            case 334027402:
                MenuActivity.getCardboardView(activity).queueEvent(new MarkReadyTask(this));
                return;
            default:
                return;
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 queries the app's own video table for id and thumbnail path. Any other id lists
        // external videos whose bucket name matches getBucketNames()[id] through LIKE, ordered by
        // id, so entry 0 of the names array is never used in a query.
        return id == 0 ? new CursorLoader(activity.getApplicationContext(), VideoContract.videoUri, new String[]{"_id", "thumb_path"}, null, null, null) : new CursorLoader(activity.getApplicationContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "bucket_display_name LIKE ?", new String[]{MenuActivity.getBucketNames(activity)[id]}, "_id ASC");
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        MenuActivity.getBucketCursors(activity)[loader.getId()] = cursor;
        // Every cursor is stored, but the view is refreshed only for the bucket currently
        // selected. For example, enabledBuckets {0,2} with bucketIndex 1 refreshes only when
        // loader 2 finishes.
        if (loader.getId() == MenuActivity.getEnabledBuckets(activity)[MenuActivity.getBucketIndex(activity)]) {
            MenuActivity.reloadBucket(activity);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
