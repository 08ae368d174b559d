/*
 * Implements GlUniform with GL_FLOAT as its type; value is a plain public field, with no copying
 * or synchronization.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Single-float uniform uploaded with glUniform1f by SceneNode.draw; animators write value directly.
 */
public final class FloatUniform implements GlUniform {

    public float value;

    public FloatUniform(float value) {
        this.value = value;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_FLOAT;
    }

}
