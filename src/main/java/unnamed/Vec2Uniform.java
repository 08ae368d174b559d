/*
 * Holds a two-float vector as a uniform value, reporting GL_FLOAT_VEC2 as its OpenGL type.
 */
package unnamed;

import android.opengl.GLES20;

public final class Vec2Uniform implements GlUniform {
    public float[] values;

    public Vec2Uniform() {
        this.values = new float[2];
    }

    public Vec2Uniform(float[] values) {
        // Stores the caller's array reference, so later changes to it show through.
        this.values = values;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_FLOAT_VEC2;
    }
}
