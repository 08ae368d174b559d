/*
 * Stores polygon offset factor and units and applies them through glPolygonOffset; they take
 * effect only while GL_POLYGON_OFFSET_FILL is enabled.
 */
package unnamed;

import android.opengl.GLES20;

public final class PolygonOffsetState implements GlStateCommand {

    public float[] offsets;

    public PolygonOffsetState(float factor, float units) {
        this.offsets = new float[2];
        this.offsets[0] = factor;
        this.offsets[1] = units;
    }

    @Override
    public final void apply() {
        GLES20.glPolygonOffset(offsets[0], offsets[1]);
    }

}
