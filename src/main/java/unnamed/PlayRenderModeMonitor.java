/*
 * A periodic check that switches the view between continuous and when-dirty rendering by counting
 * the frames the renderer drew since the previous run. Afterwards it reschedules the activity's
 * fps checker on the activity handler, using the delay from the frame_rate_monitor_frequency
 * resource.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.PlayActivity;
import net.ralvomex.vr.R;

public final class PlayRenderModeMonitor implements Runnable {

    /**
     * The renderer frame count seen at the previous run; it starts at zero.
     */
    private long lastFrameCount;
    final PlayActivity activity;

    public PlayRenderModeMonitor(PlayActivity activity) {
        this.activity = activity;
        lastFrameCount = 0;
    }

    @Override
    public void run() {
        long frameCount = PlayActivity.getRenderer(activity).frameCount;
        long framesSinceLastCheck = frameCount - lastFrameCount;
        try {
            // Fewer than 10 new frames forces continuous rendering, and more than 10 while playing
            // switches to when-dirty; exactly 10, or a player that is not playing, leaves the mode
            // unchanged. For example, counts 100 then 125 give 25 frames, so a playing video
            // switches to when-dirty.
            if (framesSinceLastCheck < 10) {
                PlayActivity.getCardboardView(activity).setRenderMode(
                        GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            } else if (PlayActivity.getMediaPlayer(activity).isPlaying()) {
                if (framesSinceLastCheck > 10) {
                    PlayActivity.getCardboardView(activity).setRenderMode(
                            GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
        } catch (IllegalStateException e) {
            // isPlaying throws IllegalStateException when the player is in an invalid state;
            // rendering then falls back to continuous and the error is sent as non-fatal.
            PlayActivity.getCardboardView(activity).setRenderMode(
                    GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            PlayActivity.getTracker(activity).send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    PlayActivity.getErrorReporter(activity).getDescription(
                                            Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build()
            );
        }
        // Updated even after an exception, so the next run counts only the frames since this one.
        lastFrameCount = frameCount;
        int interval = activity.getResources().getInteger(
                R.integer.frame_rate_monitor_frequency);
        // The runnable posted for the next check is whatever getFpsChecker returns.
        PlayActivity.getHandler(activity).postDelayed(PlayActivity.getFpsChecker(activity), interval);
    }
}
