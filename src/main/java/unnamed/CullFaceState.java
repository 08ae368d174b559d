/*
 * Applies the stored face-culling mode through glCullFace; it takes effect only while GL_CULL_FACE
 * is enabled.
 */
package unnamed;

import android.opengl.GLES20;

public final class CullFaceState implements GlStateCommand {

    public int mode;

    public CullFaceState(int mode) {
        this.mode = mode;
    }

    @Override
    public final void apply() {
        GLES20.glCullFace(this.mode);
    }

}
