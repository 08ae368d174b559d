/*
 * Fills a perspective projection. matrix[0] is the cotangent of half of yFOV in degrees, for
 * example 1 for a 90° field of view, and matrix[5] is that value times ratio. Entries 10, 14 and
 * 11 map clipNear to depth -1 and clipFar to depth 1.
 */
package unnamed;

public final class PerspectiveMatrix extends Matrix4
{

    public PerspectiveMatrix() {

    }

    public PerspectiveMatrix(float clipNear, float clipFar, float yFOV, float ratio) {
        this.matrix[0] = (float) (1.0f / Math.tan(0.5 * yFOV * Math.PI / 180));
        this.matrix[5] = this.matrix[0] * ratio;
        float inverseDepthRange = 1.0f / (clipFar - clipNear);
        this.matrix[10] = (-clipFar - clipNear) * inverseDepthRange;
        this.matrix[14] = inverseDepthRange * (-2.0f * clipFar * clipNear);
        this.matrix[11] = -1.0f;
        this.matrix[15] = 0;
    }

}
