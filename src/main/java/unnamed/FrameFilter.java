/*
 * Subclasses call setup once in the drawing context, wrap each draw in beginPass and endPass, and
 * call release at the end. connectInput fills inputs by index beforehand, and any index other than
 * 0 or 1 throws ArrayIndexOutOfBoundsException. beginPass records the bound framebuffer in a
 * single field, so passes on one filter must not nest.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * A render pass over textures: up to two inputs, drawn through a framebuffer into outputs[0] with
 * the mesh's full-screen grid. Input and output textures are created by the caller, before
 * setup.
 */
public abstract class FrameFilter {

  protected MeshBuffers mesh;
  protected FrameTexture[] inputs = new FrameTexture[2];
  public FrameTexture[] outputs = new FrameTexture[1];
  /**
   * Framebuffers are not shared between EGL contexts, so setup must run in the context that draws.
   */
  protected int framebuffer;
  /**
   * Holds the binding seen by the last beginPass; this one slot is reused by every pass.
   */
  private int[] previousFramebuffer = new int[1];

  /**
   * mesh must be a MeshBuffers, whose grid every pass draws.
   */
  public FrameFilter (Labeled mesh) {
    // Any other Labeled throws ClassCastException here.
    this.mesh = (MeshBuffers) mesh;
  }

  public final void connectInput (FrameTexture texture, int index) {
    inputs[index] = texture;
  }

  public void setup () {
    int[] tmp = {0};
    GLES20.glGenFramebuffers(1, tmp, 0);
    framebuffer = tmp[0];
  }

  /**
   * Directs drawing into outputs[0]; endPass binds the framebuffer that was bound before again.
   */
  protected final void beginPass () {
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    // The output is attached again on every pass, so outputs[0] may be replaced between passes.
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, outputs[0].id, 0);
  }

  protected final void endPass () {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
    // Finished before another context (the analyzer's, on its own thread) samples the output.
    GLES20.glFinish();
  }

  public void release () {
    // Only the framebuffer is deleted; the input and output textures stay with whoever created
    // them.
    GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
  }

}
