/*
 * Holds the base content URI of the app's provider, from which the video and meta URIs are built.
 */
package unnamed;

import android.net.Uri;

public final class ProviderContract {

  public static final Uri authorityUri = Uri.parse
      ("content://net.ralvomex.vr.provider");

}
