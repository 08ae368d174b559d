/*
 * Loads the video named by the intent's data URI, shows its display name and a MediaStore mini
 * thumbnail in the header, then reads or creates that video's row in the meta table and keeps it
 * in step with two spinners. onCreate sets each spinner's position from the stored sbs and fov
 * codes, or inserts a row with codes 100 and 200 when none exists. onItemSelected maps a chosen
 * position back to a code and updates that same row through metaRowUri. Any failure during setup
 * is sent to the analytics tracker as a non-fatal exception, shown as a toast, and the screen
 * closes two seconds later.
 */
package net.ralvomex.vr;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.ErrorReporter;
import unnamed.MetaContract;
import unnamed.FinishAction;

public class VideoEditActivity extends Activity implements AdapterView.OnItemSelectedListener {

	private ErrorReporter exceptionDescriber;
	/**
	 * Item URI of this video's meta row, built from the MediaStore id, so both tables share one
	 * key; onCreate sets it before attaching the spinner listeners, and every update in
	 * onItemSelected writes through it.
	 */
	private Uri metaRowUri;
	private Tracker tracker;

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller, whether or not any setting changed.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		exceptionDescriber = new ErrorReporter(this);
		setContentView(R.layout.video_edit);
		ContentResolver resolver = getContentResolver();
		Uri uri = getIntent().getData();
		uri.toString();
		long videoID;
		try {
			RelativeLayout headerLayout = findViewById(R.id.video_edit_header_layout);
			Cursor cursor = resolver.query(uri,
					new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME},
					null,
					null,
					null);
			// If the picked video has no row, getLong below throws, and the catch block reports it
			// and closes the screen; the cursor is closed either way.
			try {
			cursor.moveToFirst();
			videoID = cursor.getLong(0);
			TextView titleView = findViewById(R.id.video_title);
			titleView.setText(cursor.getString(1));
			} finally {
				cursor.close();
			}
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver,
					videoID,
					MediaStore.Video.Thumbnails.MINI_KIND,
					null);
			if (null == bitmap) {
				// Fall back to a single cyan pixel as header background
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				bitmap.setPixel(0, 0, Color.CYAN);
			}
			headerLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
			metaRowUri = ContentUris.withAppendedId(MetaContract.metaUri,
					videoID);
			cursor = resolver.query(metaRowUri,
					new String[]{"sbs",
							"fov"},
					null,
					null,
					null);
			Spinner sbsSpinner = findViewById(R.id.video_edit_sbs_spinner);
			sbsSpinner.setOnItemSelectedListener(this);
			Spinner fovSpinner = findViewById(R.id.video_edit_fov_spinner);
			fovSpinner.setOnItemSelectedListener(this);
			// A stored row exists: column 0 (sbs) and column 1 (fov) codes become spinner
			// positions, e.g. sbs 103 selects position 2 and fov 201 selects position 1; a code
			// not listed leaves that spinner at its layout default.
			if (cursor.moveToFirst()) {
				switch (cursor.getInt(0)) {
					case 100:
						sbsSpinner.setSelection(0);
						break;
					case 101:
						sbsSpinner.setSelection(1);
						break;
					case 103:
						sbsSpinner.setSelection(2);
						break;
					default:
						break;
				}
				switch (cursor.getInt(1)) {
					case 200:
						fovSpinner.setSelection(0);
						break;
					case 201:
						fovSpinner.setSelection(1);
						break;
					case 202:
						fovSpinner.setSelection(2);
						break;
					default:
						break;
				}
			} else {
				// No metadata stored yet: insert defaults for this video
				ContentValues values = new ContentValues();
				// The id is set explicitly so later updates through metaRowUri hit this row.
				// Inserting goes through the dir URI because the provider rejects inserts on item
				// URIs.
				values.put("_id", videoID);
				values.put("sbs",
						100);
				values.put("fov",
						200);
				resolver.insert(MetaContract.metaUri, values);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			tracker.send((new HitBuilders.ExceptionBuilder())
					.setDescription(exceptionDescriber.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false)
					.build());
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_edit_error), Toast.LENGTH_SHORT).show();
			// The finish is delayed by 2000 ms on the main looper, so the toast is shown before
			// the screen closes.
			new Handler(Looper.getMainLooper()).postDelayed(new FinishAction(this), 2000);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int value;
		ContentResolver resolver;
		ContentValues values;
		// Spinners are told apart by comparing the parent with the view found by id, and any other
		// AdapterView is ignored; e.g. position 2 in the sbs spinner stores 103, while an
		// out-of-range position falls back to 100 (or 200 for fov).
		if (parent.equals(findViewById(R.id.video_edit_sbs_spinner))) {
			switch (position) {
				case 0:
					value = 100;
					break;
				case 1:
					value = 101;
					break;
				case 2:
					value = 103;
					break;
				default:
					value = 100;
			}
			resolver = getContentResolver();
			values = new ContentValues();
			values.put("sbs", value);
			// Only the single row at metaRowUri is touched, with no extra where clause.
			resolver.update(metaRowUri, values, null, null);
		} else {
			if (parent.equals(findViewById(R.id.video_edit_fov_spinner))) {
				switch (position) {
					case 0:
						value = 200;
						break;
					case 1:
						value = 201;
						break;
					case 2:
						value = 202;
						break;
					default:
						value = 200;
				}
				resolver = getContentResolver();
				values = new ContentValues();
				values.put("fov", value);
				resolver.update(metaRowUri, values, null, null);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
