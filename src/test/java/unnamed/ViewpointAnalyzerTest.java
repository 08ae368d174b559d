/*
 * Drives ViewpointAnalyzer under Robolectric with GLES20 shadowed, so each pixel read-back returns
 * a correlation that a test-chosen function computes from the offset uniform the analyzer last
 * set. setUp builds an analyzer on 4x4 textures and readies its texture and filters in a fixed
 * order. passes then runs the analyzer repeatedly in one mode and reports the code left in the
 * shared VideoLayout. Calling setUp again inside a test starts a fresh analyzer with no pass
 * history, while the same VideoLayout keeps its last code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/** Format detection: the analyzer's sweep through CorrelationFilter and AverageFilter, its single-peak rule and layout choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewpointAnalyzerTest.Gpu.class)
public class ViewpointAnalyzerTest {

    /** The host's GPU: the correlation of the two eye images read back is a given function of the viewpoint offset. */
    @Implements(GLES20.class)
    public static class Gpu extends ShadowGLES20 {
        /**
         * Static, so it lives across tests and is never cleared; each entry is overwritten when
         * the analyzer sets that uniform again.
         */
        static final Map<Integer, float[]> uniforms = new HashMap<>();
        static BiFunction<Float, Float, Integer> correlation;

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Returning the name's hash lets glReadPixels find the "uOffset" entry by hashing the
            // same name.
            return name.hashCode();
        }

        @Implementation
        protected static void glUniform2fv(int location, int count, float[] v, int offset) {
            // Only the first two floats from offset are kept; count is ignored.
            uniforms.put(location, new float[]{v[offset], v[offset + 1]});
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
            // Requires the analyzer to have set uOffset before reading back; otherwise offset is
            // null.
            float[] offset = uniforms.get("uOffset".hashCode());
            for (int i = 0; i < w * h; i++) {
                ((ByteBuffer) pixels).put(4 * i, (byte) (int) correlation.apply(offset[0], offset[1]));
            }
        }
    }

    /**
     * Built once per test instance, so re-running setUp keeps this layout and its last code.
     */
    private final VideoLayout layout = new VideoLayout(() -> { });
    private ViewpointAnalyzer analyzer;

    @Before
    public void setUp() {
        // as PlayGlInitRunnable sets it up, on 4x4 eye textures
        analyzer = new ViewpointAnalyzer(EGL14.EGL_NO_CONTEXT, layout, new Handler(Looper.getMainLooper()),
                new FrameTexture(4, 4), new FrameTexture(4, 4), new MeshBuffers());
        analyzer.prepare();
        analyzer.correlationTexture.create();
        analyzer.correlationFilter.setup();
        analyzer.averageFilter.setup();
        analyzer.begin();
    }

    /** Runs passes in a mode over a correlation curve; answers the layout code then set. */
    private int passes(int mode, int count, BiFunction<Float, Float, Integer> curve) {
        Gpu.correlation = curve;
        for (int i = 0; i < count; i++) {
            analyzer.mode = mode;
            analyzer.run();
        }
        return layout.layoutCode;
    }

    @Test
    public void aPassCountsOnlyASweepThatRisesToOneMaximumAndFallsAgain() {
        // sweeps of x = -20..20: one peak (also flat-topped) counts; two peaks, a rise, or a peak that rises again at the end do not
        assertEquals(101, passes(101, 6, (x, y) -> 200 - 5 * (int) Math.abs(x - 4)));
        // A fresh analyzer, so the next sweeps are counted without the passes above.
        setUp();
        // Flat top from x = -3 to 3, still a single maximum, so the pass counts.
        assertEquals(101, passes(101, 6, (x, y) -> 200 - 5 * Math.max(0, (int) Math.abs(x) - 3)));
        setUp();
        // Peaks of 200 at x = -8 and 8 with a dip to 160 at 0: two maxima, so the code stays 100.
        assertEquals(100, passes(101, 6, (x, y) -> 200 - 5 * (int) Math.abs(Math.abs(x) - 8)));
        setUp();
        // Rises steadily from 60 to 140 and never falls.
        assertEquals(100, passes(101, 6, (x, y) -> 100 + 2 * (int) (float) x));
        setUp();
        // Peaks at x = 0, drops from 130 at x = 14 to 15 at x = 15, then climbs again to 20.
        assertEquals(100, passes(101, 6, (x, y) -> x < 15 ? 200 - 5 * (int) Math.abs(x) : (int) (float) x));
    }

    @Test
    public void theLayoutIsSideBySideOverUnderOrMonoByTheShareOfPeakedPasses() {
        // Single peak at x = 4 in x and at y = 0 in y, so sweeps in both directions qualify.
        BiFunction<Float, Float, Integer> peakInX = (x, y) -> 200 - 5 * (int) Math.abs(x - 4) - 5 * (int) Math.abs(y);
        // Rises steadily in x and peaks only at y = 3.
        BiFunction<Float, Float, Integer> peakInYOnly = (x, y) -> 150 + 2 * (int) (float) x - 5 * (int) Math.abs(y - 3);
        BiFunction<Float, Float, Integer> none = (x, y) -> 100;
        // more than five passes are needed
        assertEquals(100, passes(101, 5, peakInX));
        // A sixth pass on top of the five above, with no setUp in between, reaches the threshold.
        assertEquals(101, passes(101, 1, peakInX));
        // 101 wins over 103 when both qualify
        assertEquals(101, passes(103, 6, peakInX));
        setUp();
        assertEquals(103, passes(103, 6, peakInYOnly));
        // Follows the six passes above without setUp; even passes run in mode 101 leave 103.
        assertEquals(103, passes(101, 6, peakInYOnly));
        // the share must pass 0.35: 2 of 6 passes do not, 3 of 7 do
        setUp();
        passes(101, 2, peakInX);
        // Two peaked passes out of six is about 0.33, not above 0.35, so the code stays 100.
        assertEquals(100, passes(101, 4, none));
        // Three peaked passes out of seven is about 0.43, above 0.35.
        assertEquals(101, passes(101, 1, peakInX));
    }
}
