package unnamed;

/**
 * Handed to a Labeled through setCallback.
 */
public interface LabelCallback {
}
