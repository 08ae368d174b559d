/*
 * Base for per-node behaviors. update takes the given matrix's translation column as a ray origin
 * and its negated third column as a direction, both mapped into the node's local space. Subclasses
 * then test that ray against the node's bounds, and the hit point is the origin advanced by the
 * entry distance from the last test. The class also keeps a duration and a counter for subclasses.
 */
package unnamed;

import android.opengl.Matrix;

public class NodeBehavior {

    protected SceneNode node;

    protected volatile float[] position;
    protected volatile float[] direction;
    protected long duration;
    protected int count;

    public NodeBehavior(SceneNode node, long duration) {
        this.node = node;

        this.position = new float[4];
        this.direction = new float[4];

        this.duration = duration;
        this.count = 0;
    }

    /**
     * multiplyMV reads four floats from the offset, so offsets 12 and 8 take whole columns. In an
     * affine matrix their w entries are 1 and 0, which lets translation move the origin but not
     * the direction.
     */
    public void update(float[] viewMatrix) {

        // 4th column of the matrix transformed into node-local space
        Matrix.multiplyMV(this.position, 0, node.inverseWorldMatrix, 0, viewMatrix, 12);

        // negated 3rd column of the matrix transformed into node-local space
        Matrix.multiplyMV(this.direction, 0, node.inverseWorldMatrix, 0, viewMatrix, 8);
        this.direction[0] *= -1;
        this.direction[1] *= -1;
        this.direction[2] *= -1;

    }

    /**
     * Valid only after an intersect call on bounds, which fills tRange; tRange[0] is the entry
     * distance along the ray.
     */
    public final float[] getLocalHitPoint() {
        float[] tRange = node.bounds.tRange;
        return new float[] {
                this.position[0] + tRange[0] * this.direction[0],
                this.position[1] + tRange[0] * this.direction[1],
                this.position[2] + tRange[0] * this.direction[2] };
    }

    public final void incrementCount() {
        this.count++;
    }

    public final int getCount() {
        return this.count;
    }

}
