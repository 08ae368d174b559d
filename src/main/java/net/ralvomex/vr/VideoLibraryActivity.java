/*
 * Chains two screens: onCreate opens the system video picker, and a RESULT_OK pick is handed to
 * VideoEditActivity as an ACTION_EDIT intent carrying the chosen URI; every other result finishes
 * this activity.
 */
package net.ralvomex.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class VideoLibraryActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (RESULT_OK == resultCode && 0x0005539A == requestCode) {
			Intent editIntent = new Intent(Intent.ACTION_EDIT,
					intent.getData(),
					this,
					VideoEditActivity.class);
			// The editor's result comes back under a different request code, so it falls into the
			// else branch and ends this activity.
			startActivityForResult(editIntent, 0x001FF948);
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
				0x0005539A);
	}
}
