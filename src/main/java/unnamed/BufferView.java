/*
 * Built per view and read by AccessorDeserializer, which copies both fields into every accessor
 * that names the view.
 */
package unnamed;

/**
 * A glTF buffer view after upload: the GL buffer it was copied into and the target it binds to.
 */
public final class BufferView {

    public int target;
    public int buffer;

    public BufferView(int target, int glBufferName) {
        this.target = target;
        this.buffer = glBufferName;
    }

}
