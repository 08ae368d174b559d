package unnamed;

/**
 * Fixed-size array of nodes; every slot starts null.
 */
public final class NodeArray
{

    public SceneNode[] nodes;

    public NodeArray(int length) {
        this.nodes = new SceneNode[length];
    }

}
