/*
 * Tests a ray against an axis-aligned box in the box's own coordinates, keeping the entry and exit
 * distances of the last test in tRange.
 */
package unnamed;

public final class RayBoxIntersector {

    public float[] tRange;
    public float[] boxMin;
    public float[] boxMax;

    public RayBoxIntersector(float[] boxMin, float[] boxMax) {
        this.tRange = new float[2];
        this.boxMin = boxMin;
        this.boxMax = boxMax;
    }

    // slab test of a ray against the axis-aligned box;
    // the entry and exit distances along the ray are stored in tRange
    public final boolean intersect(float[] origin, float[] direction) {

        float[] tValues = new float[2];
        tValues[0] = (boxMin[0] - origin[0]) / direction[0];
        tValues[1] = (boxMax[0] - origin[0]) / direction[0];
        // For example, origin (0,0,-5) and direction (0,0,1) against a box from -1 to 1: x and y
        // divide by zero, giving -∞ and +∞, and z gives 4 and 6, so tRange becomes 4 to 6.
        float tEnter = Math.min(tValues[0], tValues[1]);
        float tExit = Math.max(tValues[0], tValues[1]);
        tValues[0] = (boxMin[1] - origin[1]) / direction[1];
        tValues[1] = (boxMax[1] - origin[1]) / direction[1];
        tEnter = Math.max(tEnter, Math.min(tValues[0], tValues[1]));
        tExit = Math.min(tExit, Math.max(tValues[0], tValues[1]));
        tValues[0] = (boxMin[2] - origin[2]) / direction[2];
        tValues[1] = (boxMax[2] - origin[2]) / direction[2];
        tEnter = Math.max(tEnter, Math.min(tValues[0], tValues[1]));
        tExit = Math.min(tExit, Math.max(tValues[0], tValues[1]));

        tRange[0] = tEnter;
        tRange[1] = tExit;

        // Accepts a hit when the exit lies ahead of both the origin and the entry, so an origin
        // inside the box, with a negative entry, still counts.
        return tExit >= Math.max(0, tEnter);
    }

}
