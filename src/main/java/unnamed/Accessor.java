/*
 * Plain data holder filled by AccessorDeserializer; target and buffer are copied from its buffer
 * view, and the rest come from the accessor object.
 */
package unnamed;

/**
 * A glTF accessor: where SceneNode.draw finds one attribute or the indices. offset is in bytes
 * from the start of the view's GL buffer.
 */
public final class Accessor {

    public int target;
    public int buffer;
    public int offset;
    public int stride;
    public int componentType;
    public int count;
    /**
     * Null unless the document gives them; on a POSITION accessor they make the node's hit box.
     */
    public float[] min;
    public float[] max;

}
