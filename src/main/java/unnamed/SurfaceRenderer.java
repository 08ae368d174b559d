/*
 * Cardboard stereo renderer that draws a video stream, delivered through a SurfaceTexture on an
 * external OES texture, together with menu scenes. onSurfaceCreated must run first: it creates the
 * texture, SurfaceTexture and Surface, and sends the EGL context to the handler as message 120.
 * Each onFrameAvailable counts a pending frame and posts message 2038. Each onNewFrame on the GL
 * thread latches at most one pending frame and updates the head matrices. onDrawEye then draws the
 * per-eye video scene, the current scene and menu scene 8, the last while holding the lock given
 * to the constructor.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;

public final class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener,
    CardboardView.StereoRenderer {

  private final Object lock;
  Handler handler;
  EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
  EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
  EGLSurface eglSurface;
  Surface surface;
  EyeProjection videoProjection;
  EyeProjection menuProjection;
  ViewpointAnalyzer analyzer;
  ExternalTextureNode leftEye;
  ExternalTextureNode rightEye;
  private float[] headView = new float[16];
  private float[] inverseHead = new float[16];
  /**
   * Base orientation of the video. It starts as identity, flipAxis rotates it in place, and
   * onNewFrame combines it with the head pose.
   */
  public volatile float[] viewMatrix = new float[16];
  private float[] eyeViewTmp = new float[16];
  private float[] identityMatrix = new float[16];
  private boolean zoomed = false;
  int textureId = 0;
  private SurfaceTexture surfaceTexture;
  /**
   * Frames reported by the SurfaceTexture but not yet latched. It is incremented in the listener
   * callback and decremented in onNewFrame, hence atomic.
   */
  private final AtomicInteger pendingFrames = new AtomicInteger();
  volatile long frameCount = 0;
  float aspectRatio = 1.f;
  MeshBuffers meshBuffers;
  /**
   * Scene ids drawn as the video for the two eyes, indexed by eye type minus one.
   */
  public volatile int[] eyeSceneIds;
  volatile SceneGraph scene;

  public SurfaceRenderer (Handler handler, Object lock) {
    this.handler = handler;
    this.lock = lock;
    meshBuffers = new MeshBuffers();
    eyeSceneIds = new int[] {2, 3};
    Matrix.setIdentityM(viewMatrix, 0);
    Matrix.setIdentityM(identityMatrix, 0);
  }

  public final void setFov (float fovY) { videoProjection.setFov(fovY); }

  /**
   * Swaps two columns of the column-major viewMatrix's upper 3×3 and negates one of them, a 90°
   * turn. For x, new column 1 = old column 2 and new column 2 = −old column 1. For example, (m4,
   * m8) = (1, 0) becomes (0, −1).
   */
  public final void flipAxis (String axis) {
    float tmp;
    int first = 0;
    int second = 0;

    switch (axis) {
      default: first = 0; second = 0; break;
      case "x": first = 4; second = 8; break;
      case "y": first = 0; second = 8; break;
      case "z": first = 0; second = 4; break;
    }

    for (int index = 0; index < 3; ++index) {
      tmp = viewMatrix[first + index];
      viewMatrix[first + index] = viewMatrix[second + index];
      viewMatrix[second + index] = -tmp;
    }
  }

  /**
   * Renders both eye crops with their four-value transforms, then runs the analyzer on a new
   * thread named VideoAnalysis. analyzer, leftEye and rightEye must already be set, and the draws
   * need a current GL context.
   */
  public final void startAnalysis (float[] eyeL, float[] eyeR, int analysisMode) {
    leftEye.draw(eyeL);
    rightEye.draw(eyeR);
    analyzer.mode = analysisMode;
    (new Thread(analyzer, "VideoAnalysis")).start();
  }

  public final boolean isAnalysisReady () {
    ViewpointAnalyzer instance = analyzer;
    // Ready once at least 20 passes each of modes 101 and 103 have completed, since only those
    // modes advance totalA and totalB.
    return instance.totalA >= 20
        && instance.totalB >= 20;
  }

  public final boolean setZoom (boolean level, float degrees) {
    // Returns false and changes nothing if already in the requested state; only videoProjection's
    // field of view changes.
    if (level == zoomed) {
      return false;
    }
    zoomed = level;
    // Zooming in uses a fixed 100° field of view. Leaving zoom restores the degrees passed by the
    // caller.
    if (zoomed) {
      videoProjection.setFov(100);
    } else {
      videoProjection.setFov(degrees);
    }
    return true;
  }

  @Override
  public final void onNewFrame (HeadTransform headTransform) {
    headTransform.getHeadView(headView, 0);
    // Computes eyeViewTmp = headView × viewMatrix, so the video follows head rotation on top of
    // the base orientation. The inverse head pose drives scene behaviors.
    Matrix.multiplyMM(eyeViewTmp, 0, headView, 0, viewMatrix, 0);
    Matrix.invertM(inverseHead, 0, headView, 0);

    if (scene != null) {
      scene.updateBehaviors(inverseHead);
    }

    // Only one queued frame is latched per rendered frame. updateTexImage must run on the thread
    // that owns the GL context, which is why it runs here rather than in onFrameAvailable.
    if (pendingFrames.get() > 0) {
      surfaceTexture.updateTexImage();
      pendingFrames.decrementAndGet();
    }
  }

  @Override
  public final void onDrawEye (Eye target) {
    if (scene != null) {
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

      // While zoomed, viewMatrix alone is used, so the video ignores head rotation. Otherwise the
      // head-combined matrix is used.
      scene.drawScene(eyeSceneIds[target.getType() - 1], zoomed ? viewMatrix : eyeViewTmp, videoProjection.matrix, identityMatrix);

      // The current scene uses Cardboard's per-eye view with the left or right offset menu
      // projection.
      if (target.getType() == Eye.Type.LEFT) {
        scene.drawCurrent(target.getEyeView(), menuProjection.left, identityMatrix);
      } else {
        scene.drawCurrent(target.getEyeView(), menuProjection.right, identityMatrix);
      }

      // Scene 8 is drawn head-locked, with an identity view and the centered projection.
      synchronized (lock) {
        scene.drawScene(8,
            identityMatrix, menuProjection.matrix, identityMatrix);
      }
    }
  }

  @Override
  public final void onFinishFrame (Viewport viewport) { }

  @Override
  public final void onSurfaceCreated (EGLConfig eglConfig) {
    // Captures the display, context and surface that Cardboard made current, so the context can be
    // sent to the handler below.
    eglDisplay = EGL14.eglGetCurrentDisplay();
    eglContext = EGL14.eglGetCurrentContext();
    eglSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);

    int[] tmp = new int[1];
    GLES20.glGenTextures(1, tmp, 0);
    textureId = tmp[0];
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

    surfaceTexture = new SurfaceTexture(textureId);
    surfaceTexture.setOnFrameAvailableListener(this);
    surface = new Surface(surfaceTexture);

    handler.sendMessage(handler.obtainMessage(120, eglContext));
  }

  @Override
  public final void onSurfaceChanged (int width, int height) {
    // For example, 1920 × 1080 gives about 1.78. The float cast avoids integer division.
    aspectRatio = (float) width / height;
  }

  @Override
  public final void onFrameAvailable (SurfaceTexture surfaceTexture) {
    // This callback only counts the frame and posts message 2038; latching the image is left to
    // onNewFrame.
    pendingFrames.incrementAndGet();
    handler.sendMessage(handler.obtainMessage(2038));

    frameCount++;
    // Message 3982 is posted only at the 300th frame, and only if an analyzer exists at that
    // moment.
    if (frameCount == 300 && analyzer != null) {
      handler.sendMessage(handler.obtainMessage(3982));
    }
  }

  @Override public final void onRendererShutdown () { }
}
