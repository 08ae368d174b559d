/*
 * Shader sources plus the GL program id and location tables; programId starts at -1 and the
 * location arrays start null, and SceneNode.draw reads all three.
 */
package unnamed;

public final class ShaderProgram
{
    String vertexSource;
    String fragmentSource;
    int programId;
    int[] attributeLocations;
    int[] uniformLocations;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
        this.programId = -1;
    }
}
