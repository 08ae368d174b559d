/*
 * Texture uniform that SceneNode binds to the GL_TEXTURE_2D target on the next free texture unit.
 */
package unnamed;

import android.opengl.GLES20;

public final class Texture2dUniform implements GlUniform {

    public int textureId;

    public Texture2dUniform(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public final int getGlType() {
        return GLES20.GL_TEXTURE_2D;
    }

}
