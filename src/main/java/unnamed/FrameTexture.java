/*
 * Describes a 2D GL texture of fixed width and height and creates it on demand. create generates
 * and configures the texture only while id is negative, so repeated calls reuse the first texture.
 * Storage is allocated with no pixel data, to be filled later. getSize returns a fresh array on
 * each call.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public final class FrameTexture {

  private static ByteBuffer pixelBuffer
      = ByteBuffer.allocateDirect(1024 * 1024 * 4);
  private int width;
  private int height;
  private int format = GLES20.GL_RGBA;
  private boolean linear;
  public int id = -1;

  public FrameTexture (int width, int height) {
    this.width = width;
    this.height = height;
    linear = false;
  }

  /**
   * Requires a current GL context on the calling thread, and leaves the new texture bound to
   * GL_TEXTURE_2D afterwards.
   */
  public final void create () {
    if (id < 0) {
      int[] tmp = {0};
      GLES20.glGenTextures(1, tmp, 0);
      id = tmp[0];
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
      // Edge clamping and nearest filtering mean sampled coordinates never wrap and texels are not
      // blended.
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
      if (linear) {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST_MIPMAP_LINEAR);
      } else {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
      }
      // format starts as GL_RGBA and nothing here changes it, so the RGBA branch runs. Formats
      // other than the three listed throw.
      switch (format) {
        case GLES20.GL_RGB:
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format,
              width, height, 0, GLES20.GL_RGB,
              GLES20.GL_UNSIGNED_BYTE, null);
          break;
        case GLES20.GL_RGBA:
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format,
              width, height, 0, GLES20.GL_RGBA,
              GLES20.GL_UNSIGNED_BYTE, null);
          break;
        case GLES20.GL_RGB565:
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format,
              width, height, 0, GLES20.GL_RGB,
              GLES20.GL_UNSIGNED_BYTE, null);
          break;
        default:
          throw new RuntimeException("Not implemented");
      }
    }
  }

  public final int[] getSize () {
    return new int[] {width, height};
  }
}
