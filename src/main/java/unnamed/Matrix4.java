/*
 * New matrices are all zeros, not the identity, until a subclass fills them.
 */
package unnamed;

/**
 * A 4x4 matrix held as 16 floats, column-major as GL expects.
 */
public class Matrix4 {

    public float[] matrix;

    public Matrix4() {
        matrix = new float[16];
    }

}
