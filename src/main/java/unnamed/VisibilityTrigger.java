/*
 * Reports only changes of the view ray against the node's bounds: onEnter on the first hitting
 * frame, onLeave on the first missing frame, and nothing in between. The listener must be
 * non-null.
 */
package unnamed;

public final class VisibilityTrigger extends NodeBehavior
{

    private VisibilityListener listener;
    private boolean inside = false;

    public VisibilityTrigger(SceneNode node, VisibilityListener listener) {
        super(node, 0);
        this.listener = listener;
    }

    @Override
    public final void update(float[] viewMatrix) {
        super.update(viewMatrix);

        boolean intersect = this.node.bounds.intersect(this.position, this.direction);
        if (intersect && !this.inside) {
            this.listener.onEnter(node);
        } else if (!intersect && this.inside) {
            this.listener.onLeave();
        }
        this.inside = intersect;
    }

}
