package unnamed;

/**
 * Holds a perspective matrix plus left and right eye copies that differ only in element 8, a
 * horizontal offset of ±m[0]/distance·0.03. With distance 10 and m[0] = 1, the offsets are ±0.003.
 * setFov and setAspect rewrite the scale terms in all three arrays but leave those offsets as
 * computed at construction.
 */
public final class EyeProjection extends Matrix4 {

  float[] left;
  float[] right;

  public EyeProjection (PerspectiveMatrix src, float distance) {
    super();
    matrix = src.matrix.clone();
    left = src.matrix.clone();
    right = src.matrix.clone();
    left[8] = left[0] / distance * 0.5f * 0.06f;
    right[8] = -right[0] / distance * 0.5f * 0.06f;
  }

  public final void setFov (float degrees) {
    // Aspect is recovered from the current scales. For example, a 90° fov gives m[0] = 1/tan 45° =
    // 1 and keeps the ratio m[5]/m[0].
    float aspect = matrix[5]/matrix[0];
    double halfFovRadians = 0.5*degrees*Math.PI/180.;
    matrix[0] = (float) (1.d/Math.tan(halfFovRadians));
    matrix[5] = aspect*matrix[0];
    left[0] = matrix[0];
    left[5] = matrix[5];
    right[0] = matrix[0];
    right[5] = matrix[5];
  }

  public final void setAspect (float ar) {
    matrix[5] = matrix[0]*ar;
    left[0] = matrix[0];
    left[5] = matrix[5];
    right[0] = matrix[0];
    right[5] = matrix[5];
  }

}
