package unnamed;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Process;

import java.util.Vector;

public final class ViewpointAnalyzer extends GlThread implements AutoCloseable, Runnable {

  private VideoLayout videoParams;
  MeshBuffers resources;
  private Handler handler;
  CorrelationFilter leftNode;
  AverageFilter rightNode;
  FrameTexture frameTexture;
  int mode;
  private volatile int peakCountA = 0;
  volatile int totalA = 0;
  private volatile int peakCountB = 0;
  volatile int totalB = 0;

  public ViewpointAnalyzer (EGLContext sharedEglContext,
                            VideoLayout videoParams, Handler handler, FrameTexture surface,
                            FrameTexture targetEye, MeshBuffers resources) {
    super(sharedEglContext);
    this.videoParams = videoParams;
    this.handler = handler;
    this.resources = resources;
    mode = 101;
    int[] sz = surface.getSize();
    frameTexture = new FrameTexture(sz[0], sz[1]);
    // Pipeline: surface and targetEye feed CorrelationFilter into frameTexture, which feeds
    // AverageFilter.
    leftNode = new CorrelationFilter(resources);
    rightNode = new AverageFilter(resources);
    leftNode.connectInput(surface, 0);
    leftNode.connectInput(targetEye, 1);
    leftNode.outputs[0] = frameTexture;
    rightNode.connectInput(frameTexture, 0);
  }

  /**
   * True only for a curve that rises at the start, falls at the end and has exactly one interior
   * maximum: [1,3,2] true, [1,3,2,4,1] false; under 3 values false.
   */
  private static boolean hasDoublePeak (Vector<Float> data) {
    boolean first = false;
    boolean valid = false;
    if (data.size() > 2) {
      if (data.get(0) < data.get(1)
          && data.get(data.size() - 2) > data.get(data.size() - 1)) {
        for (int index = 1; index < data.size() - 1; ++index) {
          if (data.get(index) > data.get(index - 1)
              && data.get(index) > data.get(index + 1)) {
            if (first) {
              // A second local maximum: the curve does not have a single peak
              first = false;
              break;
            }
            first = true;
          }
        }
        if (first) {
          valid = true; // exactly one interior peak found
        }
      }
    }
    return valid;
  }

  @Override
  public final void close () throws Exception {
    GLES20.glDeleteBuffers(2, resources.bufferIds, 0);
    GLES20.glDeleteTextures(1, new int[] {frameTexture.id}, 0);
    leftNode.release();
    rightNode.release();
  }

  @Override
  public final void run () {
    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    float last = -1;
    float[] viewpoint = {0, 0};
    try {
      Vector<Float> xPos = new Vector<>();
      // mode 101 shifts the viewpoint along x, any other mode along y
      int xyIndex = mode == 101 ? 0 : 1;
      // Sweeps 41 offsets from -20 to 20; the context is current only around each draw.
      for (int x = -20; x <= 20; ++x) {
        viewpoint[xyIndex] = x;
        makeCurrent();
        leftNode.drawCorrelation(viewpoint);
        float q = rightNode.inputCount();
        releaseCurrent();
        // Consecutive equal values are dropped, so a flat top such as 1,3,3,2 still counts as one
        // peak.
        if (q != last) {
          xPos.add(q);
          last = q;
        }
      }
      // Other modes sweep y but update no counter.
      switch (mode) {
        case 101: {
          ++totalA;
          if (hasDoublePeak(xPos)) {
            ++peakCountA;
          }
        }
        break;
        case 103: {
          ++totalB;
          if (hasDoublePeak(xPos)) {
            ++peakCountB;
          }
        }
        break;
      }
      // Math.max avoids dividing by zero. E.g. 3 peaks in 7 passes gives 0.43, above 0.35,
      // choosing 101.
      float ratioA = (float) peakCountA / Math.max(1, totalA);
      float ratioB = (float) peakCountB / Math.max(1, totalB);
      // Mode 101 wins when both qualify; more than 5 passes are needed before either is chosen.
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
    // Always sent, also after an exception, with mode as arg1.
    handler.sendMessage(handler.obtainMessage
        (295720, mode, 0));
  }

}
