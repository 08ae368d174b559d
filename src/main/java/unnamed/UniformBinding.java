package unnamed;

/**
 * A negative semantic reads uniform; other semantics pick a built-in matrix, and node is optional.
 */
public final class UniformBinding
{

    int semantic;

    public GlUniform uniform;

    SceneNode node;

    public UniformBinding(int semantic, GlUniform uniform, SceneNode node) {
        this.semantic = semantic;
        this.uniform = uniform;
        this.node = node;
    }
}
