/*
 * A value holder passed to TextTextureThread.enqueue and read in run under its lock. The
 * constructor sets the package-visible fields.
 */
package unnamed;

/**
 * One text for TextTextureThread: drawn at size (pixels) into the texture textureId.
 */
public final class TextRequest {

    String text;
    float size;
    int textureId;

    public TextRequest(String text, float size, int textureId) {
        this.text = text;
        this.size = size;
        this.textureId = textureId;
    }

}
