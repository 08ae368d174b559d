/*
 * Stores separate RGB and alpha blend equations and applies them with glBlendEquationSeparate:
 * index 0 is RGB and index 1 is alpha.
 */
package unnamed;

import android.opengl.GLES20;

public final class BlendEquationState implements GlStateCommand {

    public int[] equations;

    public BlendEquationState(int rgb, int alpha) {
        this.equations = new int[2];
        this.equations[0] = rgb;
        this.equations[1] = alpha;
    }

    @Override
    public final void apply() {
        GLES20.glBlendEquationSeparate(equations[0], equations[1]);
    }

}
