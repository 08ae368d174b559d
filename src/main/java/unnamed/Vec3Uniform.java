/*
 * Three-float uniform uploaded with glUniform3fv; the no-argument constructor starts at zeros, and
 * the other keeps the given array itself.
 */
package unnamed;

import android.opengl.GLES20;

public final class Vec3Uniform implements GlUniform {

    public float[] values;

    public Vec3Uniform() {
        values = new float[3];
    }

    public Vec3Uniform(float[] values) {
        this.values = values;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_FLOAT_VEC3;
    }

}
