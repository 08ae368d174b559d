package unnamed;

/**
 * Holds viewport size and zoom; changing width or height asks for a redraw.
 */
public final class Viewport2
{

    public int[] size = new int[2];
    private float offset = 0.0f;
    private float[] clearColor = new float[4];

    public int width = 100, 
            height = 200;
    public float zoom = 1;

    public RedrawListener listener;

    public Viewport2(RedrawListener listener) {
        this.listener = listener;
    }

    /**
     * listener must not be null; each setter calls redraw.
     */
    public final void setWidth(int width) {
        this.width = width;
        this.listener.onRedraw();
    }

    public final void setHeight(int height) {
        this.height = height;
        this.listener.onRedraw();
    }
}
