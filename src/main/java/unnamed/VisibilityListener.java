/*
 * Entry and exit callbacks used by the visibility behaviors.
 */
package unnamed;

public interface VisibilityListener {

    void onEnter(SceneNode node);
    void onLeave();

}
