/*
 * Maps normalized depth to the stored near and far window values, range[0] and range[1], through
 * glDepthRangef when applied.
 */
package unnamed;

import android.opengl.GLES20;

public final class DepthRangeState implements GlStateCommand {

    public float[] range;

    public DepthRangeState(float nearVal, float farVal) {
        this.range = new float[2];
        this.range[0] = nearVal;
        this.range[1] = farVal;
    }

    @Override
    public final void apply() {
        GLES20.glDepthRangef(range[0], range[1]);
    }

}
