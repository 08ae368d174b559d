package unnamed;

/**
 * Named list of draw calls; toString returns the name.
 */
public class Mesh {

    private String name;

    public DrawCall[] primitives;

    public Mesh(String name, DrawCall[] primitives) {
        this.name = name;
        this.primitives = primitives;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
