/*
 * Creates and versions the SQLite database "samplevr", which holds two tables: meta, keyed by an
 * integer, and video, keyed by text. There is no migration path, so every upgrade empties both
 * tables and builds the same schema again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Raising the version (now 17) triggers onUpgrade, which discards every stored row.
 */
public final class RalvomexDbHelper extends SQLiteOpenHelper {
    public RalvomexDbHelper(Context context) {
        // A null CursorFactory gives the default cursors. SQLiteOpenHelper opens or creates the
        // file only on the first getReadableDatabase or getWritableDatabase call.
        super(context, "samplevr", null, 17);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE meta( _id INT PRIMARY KEY, sbs INT, fov INT)");
        // _id is TEXT, so the catalogue ids written by VideoSyncAdapter are stored as given. Its
        // update and delete calls address a row by this key.
        db.execSQL("CREATE TABLE video( _id TEXT PRIMARY KEY, _data TEXT, thumb_path TEXT, sbs INT, fov INT, fit REAL)");
    }

    /**
     * Every table except android_metadata is dropped, whatever oldVersion is, then onCreate
     * rebuilds both tables empty.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop every user table and recreate the schema
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata'", null);
        // moveToFirst is false when no user table exists, so nothing is dropped and onCreate
        // builds both tables from scratch.
        if (cursor != null && cursor.moveToFirst()) {
            // Table names come from sqlite_master itself, so only existing tables are dropped.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
            cursor.close();
        }
        // SQLiteOpenHelper runs onUpgrade inside one transaction, so the drops and the new tables
        // commit together.
        onCreate(db);
    }
}
