/*
 * Texture uniform whose id SceneNode binds to the external OES target on the next free texture
 * unit.
 */
package unnamed;

import android.opengl.GLES11Ext;

public final class ExternalTextureUniform implements GlUniform {

    public int textureId;

    public ExternalTextureUniform(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public final int getGlType() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

}
