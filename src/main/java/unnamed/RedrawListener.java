package unnamed;

/**
 * Told by Viewport2 when the video layout changes, so the screens are set up again.
 */
public interface RedrawListener {
    public void onRedraw();
}
