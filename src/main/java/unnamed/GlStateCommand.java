/*
 * apply takes no arguments, so each implementation carries its own GL parameters.
 */
package unnamed;

/**
 * One GL state function of a technique pass; SceneNode.draw applies it before the material's draw.
 */
public interface GlStateCommand {
    public void apply();
}
