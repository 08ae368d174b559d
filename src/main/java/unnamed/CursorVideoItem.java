/*
 * Adapts a Cursor to the MediaList interface. Callers first move the cursor with moveToFirst or
 * moveToPosition and then read the current row. Column 0 is an id that is appended to the video
 * content URI, and column 1 is the thumbnail path.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

public final class CursorVideoItem implements MediaList {

  private Cursor cursor;

  public CursorVideoItem (Cursor cursor) { this.cursor = cursor; }

  @Override
  public final String getPath () {
    return null;
  }

  @Override
  public final boolean moveToPosition (int idx) {
    return cursor.moveToPosition(idx);
  }

  @Override
  public final String getThumbnailPath () {
    return cursor.getString(1);
  }

  @Override
  public final int getCount () { return cursor.getCount(); }

  @Override
  public final boolean moveToFirst () {
    return cursor.moveToFirst();
  }

  @Override
  public final Uri getUri () {
    return Uri.withAppendedPath(VideoContract.videoUri, cursor.getString(0));
  }

}
