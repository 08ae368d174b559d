/*
 * Sets the stored depth comparison function with glDepthFunc when applied as part of a material.
 */
package unnamed;

import android.opengl.GLES20;

public final class DepthFuncState implements GlStateCommand {

    public int func;

    public DepthFuncState(int func) {
        this.func = func;
    }

    @Override
    public final void apply() {
        GLES20.glDepthFunc(this.func);
    }

}
