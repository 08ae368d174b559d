package unnamed;

import net.ralvomex.vr.PlayActivity;

final class PlayGlFocusRunnable implements Runnable {
    final PlayQueueEventRunnable parent;

    PlayGlFocusRunnable(PlayQueueEventRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        float[] tl = new float[]{0.5f, 1f, 0f, 0f};
        float[] br = new float[]{0.5f, 1f, 0.5f, 0f};
        PlayActivity.getRenderer(parent.activity).startAnalysis(tl, br, 101);
    }
}
