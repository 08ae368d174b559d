/*
 * Callbacks from PositionTracker: entry, the per-frame local hit point, and exit.
 */
package unnamed;

public interface ProjectionListener
{
    void onEnter(SceneNode node);
    void onPosition(float[] position);
    void onLeave();
}
