/*
 * Reports GL_FLOAT_MAT4 as its GlUniform type. values is public and may be edited in place or
 * replaced, and nothing here caches it.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * 4x4 matrix uniform (16 floats, column-major) uploaded with glUniformMatrix4fv by SceneNode.draw.
 */
public final class Mat4Uniform implements GlUniform {

    public float[] values;

    /**
     * The array is kept, not copied, so later writes reach the next draw.
     */
    public Mat4Uniform(float[] values) {
        this.values = values;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_FLOAT_MAT4;
    }

}
