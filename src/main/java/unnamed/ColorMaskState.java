/*
 * Keeps which of the red, green, blue and alpha channels may be written, and applies that as the
 * GL color mask when run.
 */
package unnamed;

import android.opengl.GLES20;

public final class ColorMaskState implements GlStateCommand {

    public boolean[] mask;

    public ColorMaskState(boolean red, boolean green, boolean blue, boolean alpha) {
        this.mask = new boolean[4];
        this.mask[0] = red;
        this.mask[1] = green;
        this.mask[2] = blue;
        this.mask[3] = alpha;
    }

    @Override
    public final void apply() {
        GLES20.glColorMask(mask[0], mask[1], mask[2], mask[3]);
    }

}
