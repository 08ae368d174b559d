/*
 * Turns depth-buffer writes on or off with glDepthMask, following the stored flag, when applied.
 */
package unnamed;

import android.opengl.GLES20;

public final class DepthMaskState implements GlStateCommand {

    public boolean enabled;

    public DepthMaskState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void apply() {
        GLES20.glDepthMask(this.enabled);
    }

}
