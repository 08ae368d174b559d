/*
 * Keeps one VideoSyncAdapter per process and hands its binder to the binding client. onCreate
 * builds the adapter under a static lock, and onBind relies on it having run first.
 */
package net.ralvomex.vr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.VideoSyncAdapter;

public class VideoSyncService extends Service {

	private static final Object syncAdapterLock = new Object();
	private static VideoSyncAdapter syncAdapter = null;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized( syncAdapterLock ){
			if( null == syncAdapter ){
				syncAdapter = new VideoSyncAdapter( getApplicationContext() );
			}
		}
	}
}
