/*
 * Stores a scissor rectangle as x, y, width and height and applies it with glScissor; clipping
 * happens only while GL_SCISSOR_TEST is enabled.
 */
package unnamed;

import android.opengl.GLES20;

public final class ScissorState implements GlStateCommand {

    public int[] rect;

    public ScissorState(int x, int y, int width, int height) {
        this.rect = new int[4];
        this.rect[0] = x;
        this.rect[1] = y;
        this.rect[2] = width;
        this.rect[3] = height;
    }

    @Override
    public final void apply() {
        GLES20.glScissor(rect[0], rect[1], rect[2], rect[3]);
    }

}
