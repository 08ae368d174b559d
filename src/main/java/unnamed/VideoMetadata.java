/*
 * Gson mapping of a video's metadata record. The JSON keys _id, _data, sbs and thumb map to id,
 * path, stereo and thumbnail.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class VideoMetadata {

  @SerializedName(value = "_id")
  public String id;
  @SerializedName(value = "_data")
  public String path;
  @SerializedName(value = "fov")
  public int fov;
  @SerializedName(value = "sbs")
  public int stereo;
  @SerializedName(value = "fit")
  public float fit;
  @SerializedName(value = "thumb")
  public String thumbnail;

}
