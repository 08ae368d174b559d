/*
 * Holds a constant RGBA blend color and, when applied, makes it the current GL blend color through
 * glBlendColor, in red, green, blue, alpha order.
 */
package unnamed;

import android.opengl.GLES20;

public final class BlendColorState implements GlStateCommand {

    public float[] color;

    public BlendColorState(float red, float green, float blue, float alpha) {
        this.color = new float[4];
        this.color[0] = red;
        this.color[1] = green;
        this.color[2] = blue;
        this.color[3] = alpha;
    }

    @Override
    public final void apply() {
        GLES20.glBlendColor(color[0], color[1], color[2], color[3]);
    }

}
