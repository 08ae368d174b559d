/*
 * Contract for an object that returns a label string and accepts a LabelCallback.
 */
package unnamed;

public interface Labeled {
    String getLabel();

    void setCallback(LabelCallback callback);
}
