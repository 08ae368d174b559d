/*
 * While the view ray hits the node's bounds, reports the local hit point every frame. It signals
 * entry on the first hitting frame and exit on the first missing one; on an entry frame,
 * onPosition comes before onEnter.
 */
package unnamed;

public final class PositionTracker extends NodeBehavior
{

    private ProjectionListener listener;
    private boolean inside = false;

    public PositionTracker(SceneNode node, ProjectionListener listener) {
        super(node, 0);
        this.listener = listener;
    }

    @Override
    public final void update(float[] viewMatrix) {
        super.update(viewMatrix);

        boolean intersect= this.node.bounds.intersect(this.position, this.direction);
        if (intersect) {
            this.listener.onPosition(getLocalHitPoint());
            if (!this.inside) {
                this.listener.onEnter(this.node);
            }
        } else if (this.inside) {
            this.listener.onLeave();
        }
        this.inside = intersect;
    }

}
