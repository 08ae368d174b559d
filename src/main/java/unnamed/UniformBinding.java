package unnamed;

/**
 * A negative type reads uniform; other types pick a built-in matrix, and node is optional.
 */
public final class UniformBinding
{

    int type;

    public GlUniform uniform;

    SceneNode node;

    public UniformBinding(int type, GlUniform uniform, SceneNode node) {
        this.type = type;
        this.uniform = uniform;
        this.node = node;
    }
}
