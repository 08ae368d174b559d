/*
 * Named list of draw calls that SceneNode draws in order; the name is also its string form.
 */
package unnamed;

public class Mesh {

    private String name;

    public DrawCall[] parts;

    public Mesh(String name, DrawCall[] primitives) {
        this.name = name;
        this.parts = primitives;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
