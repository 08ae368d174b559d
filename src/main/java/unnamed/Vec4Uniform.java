/*
 * Four-float uniform uploaded with glUniform4fv; the no-argument constructor starts at zeros, and
 * the other keeps the given array itself.
 */
package unnamed;

import android.opengl.GLES20;

public final class Vec4Uniform implements GlUniform {

    public float[] values;

    public Vec4Uniform() {
        values = new float[4];
    }

    public Vec4Uniform(float[] values) {
        this.values = values;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_FLOAT_VEC4;
    }

}
