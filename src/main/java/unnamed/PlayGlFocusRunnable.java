/*
 * Starts the renderer's analysis with the two side-by-side half regions and the value 101.
 * PlayQueueEventRunnable queues it through the view's queueEvent.
 */
package unnamed;

import net.ralvomex.vr.PlayActivity;

final class PlayGlFocusRunnable implements Runnable {
    final PlayQueueEventRunnable parent;

    PlayGlFocusRunnable(PlayQueueEventRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        float[] leftHalf = new float[]{0.5f, 1f, 0f, 0f};
        float[] rightHalf = new float[]{0.5f, 1f, 0.5f, 0f};
        PlayActivity.getRenderer(parent.activity).startAnalysis(leftHalf, rightHalf, 101);
    }
}
