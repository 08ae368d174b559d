package unnamed;

import net.ralvomex.vr.PlayActivity;

/**
 * Alternates regions. Mode 101 starts the 103 pass and 103 starts the 101 pass. The 101 arrays
 * match PulseStartTask.
 */
final class PulseAlternateTask implements Runnable {
    final PulseStepTask owner;

    PulseAlternateTask(final PulseStepTask parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        // Alternate between the two analysis regions
        switch (owner.mode) {
            case 101:
                PlayActivity.getRenderer(owner.owner.activity).startAnalysis(new float[]{1.0F, 0.5F, 0.0F, 0.0F}, new float[]{1.0F, 0.5F, 0.0F, 0.5F}, 103);
                break;
            case 103:
                PlayActivity.getRenderer(owner.owner.activity).startAnalysis(new float[]{0.5F, 1.0F, 0.0F, 0.0F}, new float[]{0.5F, 1.0F, 0.5F, 0.0F}, 101);
                break;
            default:
                break;
        }
    }
}
