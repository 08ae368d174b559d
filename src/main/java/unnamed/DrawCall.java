/*
 * One indexed draw: the primitive mode, the material that supplies program and state, vertex
 * accessors in the material's attribute order, and the index accessor.
 */
package unnamed;

public final class DrawCall
{

    int primitiveMode;

    public Primitive material;

    Accessor[] vertexBuffers;

    Accessor indexBuffer;

    public DrawCall(int primitiveMode,
                    Primitive material,
                    Accessor[] vertexBuffers,
                    Accessor indexBuffer) {
        this.primitiveMode = primitiveMode;
        this.material = material;
        this.vertexBuffers = vertexBuffers;
        this.indexBuffer = indexBuffer;
    }

}
