/*
 * Content URI for metadata rows: the provider authority URI followed by /meta.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MetaContract implements BaseColumns {

  public static final Uri metaUri = Uri.parse
      (ProviderContract.authorityUri + "/meta");

}
