/*
 * Owns one pbuffer-backed EGL context created against the shared context, so texture names made
 * there are valid here. prepare initializes the default display, picks a config through
 * EglConfigChooser, creates an ES 2 context and a 1x1 pbuffer, and makes them current. tearDown
 * releases and destroys both, after which prepare can run again. upload gives subclasses a full
 * prepare, texture write and tearDown cycle on the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * An EGL context of its own, sharing textures, buffers and programs with another context, on a
 * 1x1 pbuffer. It is current on one thread at a time: prepare on one thread, begin to let go of
 * it, then makeCurrent and releaseCurrent around each use on the working thread.
 */
public abstract class GlThread {

  private EGLContext sharedContext;
  private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
  private EGLContext context = EGL14.EGL_NO_CONTEXT;
  private EGLSurface surface = EGL14.EGL_NO_SURFACE;

  public GlThread (EGLContext sharedContext) {
    this.sharedContext = sharedContext;
  }

  /**
   * Creates the context and its pbuffer and makes them current on the calling thread.
   */
  public final void prepare () {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // EGL allows initializing a display that is already initialized, so repeated prepare calls
    // reuse it.
    EGL14.eglInitialize(display, version, 0, version, 1);
    EGLConfig config = new EglConfigChooser().chooseConfig(display);
    // EGL_CONTEXT_CLIENT_VERSION 2 requests an OpenGL ES 2 context, matching the GLES20 calls made
    // in it.
    context = EGL14.eglCreateContext(display, config, sharedContext,
        new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    // The 1x1 pbuffer gives eglMakeCurrent a surface without needing a window.
    surface = EGL14.eglCreatePbufferSurface(display, config,
        new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
    makeCurrent();
  }

  /**
   * Releases the context from the thread that prepared it, so the working thread can take it.
   */
  public final void begin () {
    releaseCurrent();
  }

  /**
   * Failure throws.
   */
  public final void makeCurrent () {
    if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
      throw new RuntimeException("Making the EGL context current failed.");
    }
  }

  public final void releaseCurrent () {
    // Unbinds whatever context is current on this thread for this display.
    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
        EGL14.EGL_NO_CONTEXT);
  }

  public final void setUp () {
    prepare();
  }

  /**
   * Releases and destroys the context and pbuffer. The display stays initialized, because the
   * shared context lives on it too.
   */
  public final void tearDown () {
    releaseCurrent();
    EGL14.eglDestroySurface(display, surface);
    EGL14.eglDestroyContext(display, context);
    // Reset so the fields never hold destroyed handles; the next prepare replaces them.
    surface = EGL14.EGL_NO_SURFACE;
    context = EGL14.EGL_NO_CONTEXT;
  }

  /**
   * Uploads the bitmap into the texture in a context of its own, set up and torn down around it.
   */
  protected final void upload (int textureId, Bitmap bitmap) {
    prepare();
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    // Writes level 0 from the bitmap, so the texture takes the bitmap's size and format.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    // Finished before the context goes, so the renderer's context sees the pixels.
    GLES20.glFinish();
    tearDown();
  }

}
