/*
 * Sets which winding counts as front facing, through glFrontFace, from the stored mode when
 * applied.
 */
package unnamed;

import android.opengl.GLES20;

public final class FrontFaceState implements GlStateCommand {

    public int mode;

    public FrontFaceState(int mode) {
        this.mode = mode;
    }

    @Override
    public final void apply() {
        GLES20.glFrontFace(this.mode);
    }

}
