/*
 * Stores separate source and destination blend factors for RGB and alpha, in the order
 * glBlendFuncSeparate takes them, and passes them on when applied.
 */
package unnamed;

import android.opengl.GLES20;

public final class BlendFuncState implements GlStateCommand {

    public int[] factors;

    public BlendFuncState(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        this.factors = new int[4];
        this.factors[0] = srcRgb;
        this.factors[1] = dstRgb;
        this.factors[2] = srcAlpha;
        this.factors[3] = dstAlpha;
    }

    @Override
    public final void apply() {
        GLES20.glBlendFuncSeparate(factors[0], factors[1], factors[2], factors[3]);
    }

}
