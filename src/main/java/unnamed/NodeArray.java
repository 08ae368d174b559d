/*
 * Holds a fixed-length array of child nodes; every slot is null until filled.
 */
package unnamed;

public final class NodeArray
{

    public SceneNode[] children;

    public NodeArray(int length) {
        this.children = new SceneNode[length];
    }

}
