/*
 * A mutable holder of the frame size, zoom and two integer codes. Changing a code through its
 * setter notifies the RedrawListener at once, on the calling thread.
 */
package unnamed;

/**
 * Holds the video frame size and zoom; changing the layout or projection code asks for a redraw.
 */
public final class VideoLayout
{

    public int[] frameSize = new int[2];
    private float offset = 0.0f;
    private float[] clearColor = new float[4];

    /**
     * These are public fields, so assigning them directly skips the redraw that the setters
     * trigger.
     */
    public int layoutCode = 100, 
            projectionCode = 200;
    public float zoom = 1;

    public RedrawListener listener;

    public VideoLayout(RedrawListener listener) {
        this.listener = listener;
    }

    /**
     * listener must not be null; each setter calls redraw.
     */
    public final void setLayoutCode(int layoutCode) {
        this.layoutCode = layoutCode;
        this.listener.onRedraw();
    }

    public final void setProjectionCode(int projectionCode) {
        this.projectionCode = projectionCode;
        this.listener.onRedraw();
    }
}
