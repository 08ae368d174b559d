/*
 * A single-method callback that VideoLayout calls on the caller's thread each time its layout or
 * projection setter runs.
 */
package unnamed;

/**
 * Told by VideoLayout when the video layout changes, so the screens are set up again.
 */
public interface RedrawListener {
    public void onRedraw();
}
