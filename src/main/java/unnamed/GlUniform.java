/*
 * Custom uniform value; its GL type picks the upload call in SceneNode.draw.
 */
package unnamed;

public interface GlUniform {
	public int getGlType();
}
