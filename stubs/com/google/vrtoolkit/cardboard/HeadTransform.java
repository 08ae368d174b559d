// Stand-in for the Cardboard SDK's HeadTransform (com.google.vrtoolkit.cardboard), written from its
// callers. Plain holder of the 4x4 head view matrix of one frame.
package com.google.vrtoolkit.cardboard;

/**
 * Only getHeadView here; the SDK's HeadTransform also gives angles and direction vectors.
 */
public class HeadTransform {
    private final float[] headView;

    HeadTransform(float[] headView) {
        this.headView = headView;
    }

    public void getHeadView(float[] out, int offset) {
        System.arraycopy(headView, 0, out, offset, 16);
    }
}
