package unnamed;

import net.ralvomex.vr.PlayActivity;

/**
 * Keeps the analysis mode from arg1 and moves the next pass onto the GL thread.
 */
final class PulseStepTask implements Runnable {
    final PlaybackHandler owner;
    final int mode;

    PulseStepTask(final PlaybackHandler parent, final int value) {
        owner = parent;
        mode = value;
    }

    @Override
    public final void run() {
        PlayActivity.getCardboardView(owner.activity).queueEvent(new PulseAlternateTask(this));
    }
}
