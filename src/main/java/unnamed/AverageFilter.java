/*
 * setup allocates a direct buffer sized for input 0 at four bytes per pixel. meanRed attaches
 * input 0 to the filter's framebuffer, reads every pixel as RGBA bytes, binds the previously bound
 * framebuffer again, and averages the red bytes.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Reduces input 0 to one number: the mean of its red channel, 0 to 255. It draws nothing; it reads
 * the input back through its framebuffer.
 */
public final class AverageFilter extends FrameFilter {

  private ByteBuffer pixels;

  public AverageFilter (MeshBuffers mesh) {
    super(mesh);
  }

  /**
   * Input 0 must be connected first; its size fixes the read-back buffer.
   */
  @Override
  public final void setup () {
    super.setup();
    int[] sz = inputs[0].getSize();
    pixels = ByteBuffer.allocateDirect(sz[0] * sz[1] * 4);
  }

  /**
   * Input 0 must keep the size it had at setup, since the buffer is sized then; e.g. a 2x1 input
   * with red bytes 255 and 0 gives 127.5.
   */
  public final float meanRed () {
    int[] sz = inputs[0].getSize();
    int[] previous = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, inputs[0].id, 0);
    // Rewound so each read fills the buffer from its start.
    pixels.position(0);
    GLES20.glReadPixels(0, 0, sz[0], sz[1], GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    long sum = 0;
    int count = sz[0] * sz[1];
    // RGBA bytes, so the red value of pixel i sits at 4 * i.
    for (int i = 0; i < count; ++i) {
      // The mask turns the signed byte into 0 to 255, so byte 0xff counts as 255, not -1.
      sum += pixels.get(4 * i) & 0xff;
    }
    return (float) sum / count;
  }

}
