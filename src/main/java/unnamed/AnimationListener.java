/*
 * Callbacks for an animation behavior: entry, end with the local hit point, and exit.
 */
package unnamed;

public interface AnimationListener
{
    void onEnter(SceneNode node);
    void onFinish(SceneNode node, float[] position);
    void onLeave();
}
