/*
 * Walks every video in external MediaStore storage and requests its mini thumbnail, discarding the
 * bitmap, so that MediaStore prepares thumbnails ahead of use. Work runs on the IntentService
 * worker thread, one intent at a time. A failure on a single video is only printed and the loop
 * moves on, while a failure outside the loop, such as a null cursor, is reported to analytics as
 * non-fatal.
 */
package net.ralvomex.vr;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.ErrorReporter;

public class VideoThumbnailService extends IntentService {

	public VideoThumbnailService() {
		// Names the worker thread that runs onHandleIntent.
		super("VideoThumbnailService");
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only by started intents.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.MediaColumns._ID},
					null,
					null,
					null);
			// Pre-generate a thumbnail for every video
			while (cursor.moveToNext()) {
				try {
					MediaStore.Video.Thumbnails.getThumbnail(resolver,
							cursor.getLong(0),
							MediaStore.Video.Thumbnails.MINI_KIND,
							null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker();
			tracker.send((new HitBuilders.ExceptionBuilder())
					.setDescription((new ErrorReporter(this)).getDescription(Thread.currentThread().getName(), e))
					.setFatal(false)
					.build());
		}
	}
}
