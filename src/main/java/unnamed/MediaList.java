/*
 * Cursor-style access to media items: position, count, path, thumbnail path and Uri.
 */
package unnamed;

import android.net.Uri;

public interface MediaList {
    String getPath();

    boolean moveToPosition(int i);

    String getThumbnailPath();

    int getCount();

    boolean moveToFirst();

    Uri getUri();
}
