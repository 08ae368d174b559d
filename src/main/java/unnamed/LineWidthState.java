/*
 * Applies the stored rasterized line width with glLineWidth when a material's states are run.
 */
package unnamed;

import android.opengl.GLES20;

public final class LineWidthState implements GlStateCommand {

    public float width;

    public LineWidthState(float width) {
        this.width = width;
    }

    @Override
    public final void apply() {
        GLES20.glLineWidth(this.width);
    }

}
