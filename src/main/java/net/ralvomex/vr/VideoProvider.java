/*
 * Exposes the meta and video tables of the RalvomexDbHelper database as a ContentProvider. Every
 * operation resolves the URI with the static UriMatcher: directory URIs act on the whole table
 * with the caller's where clause, while item URIs add an "_id = " test built from the last path
 * segment. Meta ids can only be digits, so they are concatenated as they are; video ids may be any
 * segment and are quoted with SQL escaping. Insert accepts only directory URIs and update only
 * item URIs; unmatched URIs throw IllegalArgumentException, except in getType, which returns null.
 */
package net.ralvomex.vr;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import unnamed.RalvomexDbHelper;

/**
 * Serves the "meta" and "video" tables under the "net.ralvomex.vr.provider" authority.
 */
public class VideoProvider extends ContentProvider {

	/**
	 * Shared by all instances and filled once by the static block below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Created in onCreate; every operation opens its database through it.
	 */
	private RalvomexDbHelper dbHelper;

	// Match codes: 1 = meta dir, 2 = single meta, 3 = video dir, 4 = single video
	static {
		uriMatcher.addURI("net.ralvomex.vr.provider",
				"meta",
				1);
		uriMatcher.addURI("net.ralvomex.vr.provider",
				"meta" + "/#",
				2);
		uriMatcher.addURI("net.ralvomex.vr.provider",
				"video",
				3);
		uriMatcher.addURI("net.ralvomex.vr.provider",
				"video" + "/*",
				4);
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		int rowCount;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Used only for item URIs, where a caller clause is ANDed with the id test: where "fov =
		// 200" on meta/7 becomes "fov = 200 AND _id = 7", while a null or empty where leaves just
		// "_id = 7".
		String selection = TextUtils.isEmpty(where) ? "" : where + " AND ";
		switch (uriMatcher.match(uri)) {
			case 1:
				rowCount = db.delete("meta",
						where,
						args);
				break;
			case 2:
				rowCount = db.delete("meta",
						selection + "_id" + " = " + uri.getLastPathSegment(),
						args);
				break;
			case 3:
				rowCount = db.delete("video",
						where,
						args);
				break;
			case 4:
				rowCount = db.delete("video",
						selection + "_id" + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()),
						args);
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		// Observers of the URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowCount;
	}

	@Nullable
	@Override
	public String getType(Uri uri) {
		String type;
		switch (uriMatcher.match(uri)) {
			case 1:
				type = "vnd.android.cursor.dir/vnd.net.ralvomex.vr.provider.meta";
				break;
			case 2:
				type = "vnd.android.cursor.item/vnd.net.ralvomex.vr.provider.meta";
				break;
			case 3:
				type = "vnd.android.cursor.dir/vnd.net.ralvomex.vr.provider.video";
				break;
			case 4:
				type = "vnd.android.cursor.item/vnd.net.ralvomex.vr.provider.video";
				break;
			default:
				type = null;
		}
		return type;
	}

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long rowID;
		switch (uriMatcher.match(uri)) {
			case 1:
				rowID = db.insert("meta",
						null,
						values);
				break;
			case 3:
				rowID = db.insert("video",
						null,
						values);
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the directory URI; SQLiteDatabase.insert returns -1 on
		// failure, which then ends up as the last segment.
		return ContentUris.withAppendedId(uri, rowID);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RalvomexDbHelper(getContext());
		return true;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri,
	                    String[] projection,
	                    String selection,
	                    String[] selectionArgs,
	                    String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
			case 1:
				builder.setTables("meta");
				break;
			case 2:
				builder.setTables("meta");
				// SQLiteQueryBuilder combines this id test with the caller's selection using AND.
				builder.appendWhere("_id" + " = " + uri.getLastPathSegment());
				break;
			case 3:
				builder.setTables("video");
				break;
			case 4:
				builder.setTables("video");
				builder.appendWhere("_id" + " = ");
				// Quotes the segment just as sqlEscapeString does in delete and update.
				builder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		cursor = builder.query(db,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		// Ties the cursor to the URI, so notifyChange from a later write reaches its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		int rowCount;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = TextUtils.isEmpty(where) ? "" : where + " AND ";
		switch (uriMatcher.match(uri)) {
			// E.g. meta/42 with sbs = 101 and a null where updates only the row where "_id = 42".
			case 2:
				rowCount = db.update("meta",
						values,
						selection + "_id" + " = " + uri.getLastPathSegment(),
						args);
				break;
			case 4:
				rowCount = db.update("video",
						values,
						selection + "_id" + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()),
						args);
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowCount;
	}
}
