/*
 * Runs on its own GL thread, sharing an EGL context, to guess a video's layout from its two eye
 * textures. Each run sweeps a viewpoint offset from −20 to 20, along x for mode 101 and along y
 * otherwise. At each step it correlates the eye textures and averages the red channel of the
 * result, then records whether the resulting curve has a single peak. Tallies persist across runs,
 * and after each run the layout is set to 101, 103 or 100. The handler always receives message
 * 295720 with the mode as arg1; if an exception occurred, message 295721 carrying it is sent
 * first.
 */
package unnamed;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Process;

import java.util.Vector;

public final class ViewpointAnalyzer extends GlThread implements AutoCloseable, Runnable {

  private VideoLayout videoParams;
  MeshBuffers meshBuffers;
  private Handler handler;
  CorrelationFilter correlationFilter;
  AverageFilter averageFilter;
  FrameTexture correlationTexture;
  int mode;
  /**
   * Per-mode tallies of total runs and of runs whose curve had a single peak. They are volatile so
   * other threads can poll them.
   */
  private volatile int peakCountA = 0;
  volatile int totalA = 0;
  private volatile int peakCountB = 0;
  volatile int totalB = 0;

  public ViewpointAnalyzer (EGLContext sharedEglContext,
                            VideoLayout videoParams, Handler handler, FrameTexture leftEyeTexture,
                            FrameTexture rightEyeTexture, MeshBuffers meshBuffers) {
    super(sharedEglContext);
    this.videoParams = videoParams;
    this.handler = handler;
    this.meshBuffers = meshBuffers;
    mode = 101;
    int[] sz = leftEyeTexture.getSize();
    correlationTexture = new FrameTexture(sz[0], sz[1]);
    // Pipeline: the two eye textures feed CorrelationFilter into correlationTexture, which feeds
    // AverageFilter.
    correlationFilter = new CorrelationFilter(meshBuffers);
    averageFilter = new AverageFilter(meshBuffers);
    correlationFilter.connectInput(leftEyeTexture, 0);
    correlationFilter.connectInput(rightEyeTexture, 1);
    correlationFilter.outputs[0] = correlationTexture;
    averageFilter.connectInput(correlationTexture, 0);
  }

  /**
   * True only for at least three points that rise at the start, fall at the end and contain
   * exactly one strict local maximum. For example, [1, 3, 2] passes; [1, 3, 2, 4, 1] has two
   * maxima and [1, 3, 3, 1] has none, so both fail.
   */
  private static boolean hasSinglePeak (Vector<Float> data) {
    boolean peakFound = false;
    boolean valid = false;
    if (data.size() > 2) {
      if (data.get(0) < data.get(1)
          && data.get(data.size() - 2) > data.get(data.size() - 1)) {
        for (int index = 1; index < data.size() - 1; ++index) {
          if (data.get(index) > data.get(index - 1)
              && data.get(index) > data.get(index + 1)) {
            if (peakFound) {
              // A second local maximum: the curve does not have a single peak
              peakFound = false;
              break;
            }
            peakFound = true;
          }
        }
        if (peakFound) {
          valid = true; // exactly one interior peak found
        }
      }
    }
    return valid;
  }

  @Override
  public final void close () throws Exception {
    // Deletes two buffer names from meshBuffers and the correlation texture, then releases both
    // filters.
    GLES20.glDeleteBuffers(2, meshBuffers.bufferIds, 0);
    GLES20.glDeleteTextures(1, new int[] {correlationTexture.id}, 0);
    correlationFilter.release();
    averageFilter.release();
  }

  @Override
  public final void run () {
    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    float last = -1;
    float[] viewpoint = {0, 0};
    try {
      Vector<Float> curve = new Vector<>();
      // mode 101 shifts the viewpoint along x, any other mode along y
      int xyIndex = mode == 101 ? 0 : 1;
      for (int x = -20; x <= 20; ++x) {
        viewpoint[xyIndex] = x;
        // The context is made current only around the GPU work of each step and released before
        // the next step.
        makeCurrent();
        correlationFilter.drawCorrelation(viewpoint);
        float mean = averageFilter.meanRed();
        releaseCurrent();
        // A mean equal to the previous one is dropped, so flat runs collapse to one point. For
        // example, 1, 3, 3, 1 is stored as 1, 3, 1, which then counts as a single peak.
        if (mean != last) {
          curve.add(mean);
          last = mean;
        }
      }
      // Only modes 101 and 103 update tallies, but any other mode still reaches the layout choice
      // below.
      switch (mode) {
        case 101: {
          ++totalA;
          if (hasSinglePeak(curve)) {
            ++peakCountA;
          }
        }
        break;
        case 103: {
          ++totalB;
          if (hasSinglePeak(curve)) {
            ++peakCountB;
          }
        }
        break;
      }
      // Math.max(1, total) avoids dividing by zero before any run of that mode.
      float ratioA = (float) peakCountA / Math.max(1, totalA);
      float ratioB = (float) peakCountB / Math.max(1, totalB);
      // More than 5 runs with over 35% single-peak curves select that layout, and 101 is checked
      // first. For example, 3 of 6 gives 0.5 and picks 101. Otherwise the layout falls back to
      // 100.
      if (totalA > 5 && ratioA > 0.35f) {
        videoParams.setLayoutCode(101);
      } else if (totalB > 5 && ratioB > 0.35f) {
        videoParams.setLayoutCode(103);
      } else {
        videoParams.setLayoutCode(100);
      }
    } catch (Exception e) {
      handler.sendMessage(handler.obtainMessage(295721, e));
    }
    handler.sendMessage(handler.obtainMessage
        (295720, mode, 0));
  }

}
