/*
 * Content URI for video rows, built from the provider authority URI plus /video. Column names are
 * inherited from MediaStore's video columns.
 */
package unnamed;

import android.net.Uri;
import android.provider.MediaStore;

public final class VideoContract implements MediaStore.Video.VideoColumns {

  public static final Uri videoUri = Uri.parse
      (ProviderContract.authorityUri + "/video");

}
