package unnamed;

import net.ralvomex.vr.PlayActivity;

/**
 * Starts the first analysis pass on the GL thread with the mode 101 regions.
 */
final class PulseStartTask implements Runnable {

    final PlaybackHandler owner;

    PulseStartTask(final PlaybackHandler parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        PlayActivity.getRenderer(owner.activity).startAnalysis(new float[]{0.5F, 1.0F, 0.0F, 0.0F}, new float[]{0.5F, 1.0F, 0.5F, 0.0F}, 101);
    }
}
