/*
 * Texture uniform that SceneNode binds to the GL_TEXTURE_CUBE_MAP target on the next free texture
 * unit.
 */
package unnamed;

import android.opengl.GLES20;

public final class TextureCubeUniform implements GlUniform {

    public int textureId;

    public TextureCubeUniform(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_TEXTURE_CUBE_MAP;
    }

}
