/*
 * Adapts a video cursor to MediaList. Column 0 is expected to hold the video id and column 1 the
 * file path, as in MenuHandler's MediaStore projection.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class VideoCursorWrapper implements MediaList {
    private ContentResolver resolver;
    private Cursor cursor;

    public VideoCursorWrapper(Cursor cursor, ContentResolver resolver) {
        this.cursor = cursor;
        this.resolver = resolver;
    }

    @Override
    public final String getPath() {
        return cursor.getString(1);
    }

    @Override
    public final boolean moveToPosition(int i) {
        return cursor.moveToPosition(i);
    }

    @Override
    public final String getThumbnailPath() {
        String thumbnailPath = "";
        // Each call runs a separate thumbnails query for the id of the current row. If no
        // thumbnail row exists, the empty default is returned.
        Cursor thumbCursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "video_id = ?", new String[]{this.cursor.getString(0)}, null);
        if (thumbCursor.moveToFirst()) {
            thumbnailPath = thumbCursor.getString(0);
        }
        // The thumbnail cursor is closed before returning, so each call leaves no query open.
        thumbCursor.close();
        return thumbnailPath;
    }

    @Override
    public final int getCount() {
        return cursor.getCount();
    }

    @Override
    public final boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public final Uri getUri() {
        // Builds the video's content Uri from the external video collection and the id in column
        // 0; for example, id 42 appends /42.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
    }
}
