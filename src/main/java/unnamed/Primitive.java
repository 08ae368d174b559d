/*
 * Material record that SceneNode.draw reads. It holds a program, uniform bindings that run
 * parallel to the program's uniform locations, and attribute bindings that run parallel to its
 * attribute locations. It also holds GL caps enabled around the draw and state commands applied
 * before it. During a draw, boundTextures tracks the texture units taken and scratchMatrix holds
 * matrix products.
 */
package unnamed;

import java.util.Vector;

public final class Primitive {

    private String name;

    ShaderProgram program;
    public UniformBinding[] bindings;
    UniformBinding[] attributes;

    Vector<Integer> boundTextures = new Vector<>();

    float[] scratchMatrix = new float[16];
    private float[] normalMatrix = new float[9];

    int[] caps;
    GlStateCommand[] states;

    public Primitive(String name, ShaderProgram program,
                     UniformBinding[] uniforms, UniformBinding[] attributes,
                     int[] caps, GlStateCommand[] states) {
        this.name = name;
        this.program = program;
        this.bindings = uniforms;
        this.attributes = attributes;
        this.caps = caps;
        this.states = states;
    }

    @Override
    public final String toString() {
        return this.name;
    }

}
