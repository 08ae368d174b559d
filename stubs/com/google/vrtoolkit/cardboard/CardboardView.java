// Stand-in for the Cardboard SDK's CardboardView (com.google.vrtoolkit.cardboard), written from its
// callers. A plain View, not a GLSurfaceView: there is no EGL surface, but queued events and the
// StereoRenderer's callbacks run, in order, on a render thread of its own. The head view comes from
// the rotation-vector sensor (identity without one).
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);
        void onDrawEye(Eye eye);
        void onFinishFrame(Viewport viewport);
        void onSurfaceChanged(int width, int height);
        void onSurfaceCreated(EGLConfig config);
        void onRendererShutdown();
    }

    /** Same values as GLSurfaceView's. */
    public static final int RENDERMODE_WHEN_DIRTY = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    public static final int RENDERMODE_CONTINUOUSLY = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private static final long FRAME_INTERVAL_MS = 16;
    // A clock jump longer than this while resumed is not caught up frame by frame.
    private static final long MAX_CATCH_UP_MS = 1000;

    private volatile StereoRenderer renderer;
    private volatile int renderMode = RENDERMODE_CONTINUOUSLY;
    /**
     * These switches are stored but never read in this stub; in the SDK they change head tracking
     * (gyro bias, neck model), what is drawn (settings button, alignment marker, stereo or mono)
     * and whether the GL context survives a pause.
     */
    private boolean gyroBiasEstimationEnabled = true;
    private boolean neckModelEnabled = true;
    private boolean settingsButtonEnabled = true;
    private boolean preserveEGLContextOnPause;
    private boolean vrModeEnabled = true;
    private boolean alignmentMarkerEnabled = true;

    private HandlerThread renderThread;
    private volatile Handler renderHandler;
    // Touched only on the render thread.
    private boolean surfaceCreated;
    private boolean resumed;
    private long nextFrameAt;

    // Poses as row-major 4x4 rotation matrices (SensorManager's layout), guarded by poseLock.
    private final Object poseLock = new Object();
    private final float[] currentPose = identity();
    private final float[] referencePose = identity();

    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] m = new float[16];
            SensorManager.getRotationMatrixFromVector(m, event.values);
            synchronized (poseLock) {
                System.arraycopy(m, 0, currentPose, 0, 16);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            long now = SystemClock.uptimeMillis();
            nextFrameAt = Math.max(nextFrameAt + FRAME_INTERVAL_MS, now - MAX_CATCH_UP_MS);
            Handler h = renderHandler;
            if (h != null && continuous()) {
                h.postAtTime(this, nextFrameAt);
            }
        }
    };

    public CardboardView(Context context) {
        this(context, null);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager == null ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
        handler().post(this::scheduleContinuous);
    }

    public void setGyroBiasEstimationEnabled(boolean enabled) {
        gyroBiasEstimationEnabled = enabled;
    }

    public void setNeckModelEnabled(boolean enabled) {
        neckModelEnabled = enabled;
    }

    public void setSettingsButtonEnabled(boolean enabled) {
        settingsButtonEnabled = enabled;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        preserveEGLContextOnPause = preserve;
    }

    public void setVRModeEnabled(boolean enabled) {
        vrModeEnabled = enabled;
    }

    public void setAlignmentMarkerEnabled(boolean enabled) {
        alignmentMarkerEnabled = enabled;
    }

    /** Runs r on the render thread, after everything queued before it. */
    public void queueEvent(Runnable r) {
        handler().post(r);
    }

    public void requestRender() {
        handler().post(this::drawFrame);
    }

    /** Makes the current pose the forward one. */
    public void resetHeadTracker() {
        synchronized (poseLock) {
            System.arraycopy(currentPose, 0, referencePose, 0, 16);
        }
    }

    public void onResume() {
        if (rotationSensor != null) {
            sensorManager.registerListener(sensorListener, rotationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        final int width = w;
        final int height = h;
        handler().post(() -> {
            resumed = true;
            StereoRenderer r = renderer;
            if (!surfaceCreated && r != null) {
                surfaceCreated = true;
                // The config is always null here, where the SDK passes the EGLConfig of its GL
                // surface.
                r.onSurfaceCreated(null);
                r.onSurfaceChanged(width, height);
            }
            scheduleContinuous();
        });
    }

    public void onPause() {
        if (rotationSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        Handler h = handler();
        h.post(() -> {
            resumed = false;
            h.removeCallbacks(frameLoop);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        HandlerThread thread;
        Handler h;
        synchronized (this) {
            thread = renderThread;
            h = renderHandler;
            renderThread = null;
            renderHandler = null;
        }
        if (thread == null) {
            return;
        }
        h.post(() -> {
            h.removeCallbacks(frameLoop);
            resumed = false;
            StereoRenderer r = renderer;
            if (surfaceCreated && r != null) {
                r.onRendererShutdown();
            }
            surfaceCreated = false;
        });
        thread.quitSafely();
    }

    private synchronized Handler handler() {
        if (renderHandler == null) {
            renderThread = new HandlerThread("CardboardRender");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
        return renderHandler;
    }

    // Render thread: in continuous mode while resumed, a frame every FRAME_INTERVAL_MS of the clock
    // from now on (frames due while the clock jumped ahead are drawn at once).
    private void scheduleContinuous() {
        Handler h = renderHandler;
        if (h == null) {
            return;
        }
        if (!continuous()) {
            h.removeCallbacks(frameLoop);
        } else if (!h.hasCallbacks(frameLoop)) {
            nextFrameAt = SystemClock.uptimeMillis() + FRAME_INTERVAL_MS;
            h.postAtTime(frameLoop, nextFrameAt);
        }
    }

    private boolean continuous() {
        return resumed && surfaceCreated && renderMode == RENDERMODE_CONTINUOUSLY;
    }

    // Render thread.
    private void drawFrame() {
        StereoRenderer r = renderer;
        if (r == null || !surfaceCreated || !resumed) {
            return;
        }
        float[] headView = headView();
        r.onNewFrame(new HeadTransform(headView));
        // Both eyes get the same head view and no perspective here; the SDK gives each eye its own
        // view, offset sideways by half the interpupillary distance, and always draws two eyes
        // even with VR mode off, where the SDK draws one monocular eye.
        r.onDrawEye(new Eye(Eye.Type.LEFT, headView.clone()));
        r.onDrawEye(new Eye(Eye.Type.RIGHT, headView.clone()));
        // The Viewport is empty here; in the SDK it describes the full screen area drawn to.
        r.onFinishFrame(new Viewport());
    }

    // inverse(reference) * current; the inverse of a rotation is its transpose.
    private float[] headView() {
        float[] out = new float[16];
        synchronized (poseLock) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    float s = 0;
                    for (int k = 0; k < 4; k++) {
                        s += referencePose[k * 4 + i] * currentPose[k * 4 + j];
                    }
                    out[i * 4 + j] = s;
                }
            }
        }
        return out;
    }

    private static float[] identity() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        return m;
    }
}
