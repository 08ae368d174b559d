/*
 * Cardboard stereo renderer for a scene graph. Scene 1 is drawn offscreen into a 512×512 texture
 * used by the first node of scene 0, and scenes 2 and 3 are drawn per eye. onSurfaceCreated must
 * run before setScene: it records the default framebuffer, creates the framebuffer object and
 * sends the EGL context to the handler as message 120. setScene then attaches the texture. After
 * that, setting frameDirty makes the next onNewFrame redraw scene 1 under the lock.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public final class VrRenderer implements CardboardView.StereoRenderer {

  private final Object lock;
  private Handler handler;
  int defaultFramebuffer;
  /**
   * Requests that scene 1 be redrawn into the offscreen texture on the next frame; it is cleared
   * after the redraw.
   */
  volatile boolean frameDirty = false;
  public float[] headView = new float[16];
  private float[] inverseHeadView = new float[16];
  private float[] viewProjection = new float[16];
  private float[] headToEyeOrigin;
  private float[] identityMatrix = {
      1.f, 0.f, 0.f, 0.f,
      0.f, 1.f, 0.f, 0.f,
      0.f, 0.f, 1.f, 0.f,
      0.f, 0.f, 0.f, 1.f};
  private float aspectRatio = 1.f;
  int framebuffer;
  private EyeProjection eyeProjections;
  private volatile SceneGraph scene;

  public VrRenderer (Handler handler, Object lock) {
    this.handler = handler;
    this.lock = lock;
  }

  /**
   * Issues GL calls and uses framebuffer, so it must run on the GL thread after onSurfaceCreated.
   */
  public final void setScene (SceneGraph renderGraph) throws RuntimeException {
    scene = renderGraph;
    // cameras[0] must be a PerspectiveMatrix; the per-eye offset uses distance 10.
    eyeProjections = new EyeProjection((PerspectiveMatrix) renderGraph.cameras[0], 10);
    // Aspect is applied only here, so a later onSurfaceChanged does not reach eyeProjections until
    // setScene runs again.
    eyeProjections.setAspect(aspectRatio);

    SceneNode origin = renderGraph.scenes[0].children[0];
    // Negating elements 4 and 5 flips the x and y components of the second column of the copied
    // inverse world matrix.
    headToEyeOrigin = origin.inverseWorldMatrix.clone();
    headToEyeOrigin[4] *= -1;
    headToEyeOrigin[5] *= -1;

    // Allocates 512×512 RGBA storage for the origin node's texture and makes it the color
    // attachment of framebuffer. The cast requires that binding to be a Texture2dUniform.
    int id = ((Texture2dUniform) origin.meshes[0].parts[0].material.bindings[0].uniform).textureId;
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
        512, 512, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, id, 0);
    if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) !=
        GLES20.GL_FRAMEBUFFER_COMPLETE) {
      throw new RuntimeException("Framebuffer object incomplete.");
    }
    // The framebuffer bound at surface creation is restored here.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFramebuffer);
  }

  @Override
  public final void onNewFrame (HeadTransform xform) {
    if (scene != null) {
      if (frameDirty) {
        // Redraws scene 1 into the offscreen texture over a translucent grey background, then
        // returns to the default framebuffer before per-eye drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, 512, 512);
        GLES20.glClearColor(0.6f, 0.6f, 0.6f, 0.9f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (lock) {
          scene.drawScene(1, identityMatrix, identityMatrix, identityMatrix);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFramebuffer);
        frameDirty = false;
      }
      xform.getHeadView(headView, 0);
      Matrix.invertM(inverseHeadView, 0, headView, 0);
      // Scene behaviors get the inverse head pose, while each child of scene 1 gets
      // headToEyeOrigin × inverseHeadView instead.
      scene.updateBehaviors(inverseHeadView);
      Matrix.multiplyMM(viewProjection, 0, headToEyeOrigin, 0, inverseHeadView, 0);

      for (SceneNode n : scene.scenes[1].children) {
        n.updateBehaviors(viewProjection);
      }
    }
  }

  @Override
  public final void onDrawEye (Eye eye) {
    if (scene != null) {
      float[] eyeProjection;
      if (eye.getType() == Eye.Type.LEFT) {
        eyeProjection = eyeProjections.left;
      } else {
        eyeProjection = eyeProjections.right;
      }
      // Scene 2 follows the eye view with the offset per-eye projection, and the current scene is
      // drawn under the lock. Scene 3 uses an identity view with the centered projection, so it
      // stays fixed relative to the head.
      GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

      scene.drawScene(2, eye.getEyeView(), eyeProjection, inverseHeadView);
      synchronized (lock) {
        scene.drawCurrent(eye.getEyeView(), eyeProjection, inverseHeadView);
      }
      scene.drawScene(3, identityMatrix, eyeProjections.matrix, identityMatrix);
    }
  }

  @Override
  public final void onSurfaceChanged (int width, int height) {
    // For example, 1920 × 1080 gives about 1.78. The value is stored for the next setScene.
    aspectRatio = (float) width / height;
  }

  @Override
  public final void onSurfaceCreated (EGLConfig config) {
    final int[] tmp = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, tmp, 0);
    defaultFramebuffer = tmp[0];
    GLES20.glGenFramebuffers(1, tmp, 0);
    framebuffer = tmp[0];
    handler.sendMessage(handler.obtainMessage(120, EGL14.eglGetCurrentContext()));
  }

  @Override public final void onFinishFrame (Viewport viewport) { }

  @Override public final void onRendererShutdown () { }
}
