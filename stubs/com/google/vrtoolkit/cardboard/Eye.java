// Stand-in for the Cardboard SDK's Eye (com.google.vrtoolkit.cardboard), written from its callers.
// Plain holder: which eye is drawn and its view matrix.
package com.google.vrtoolkit.cardboard;

/**
 * The SDK's Eye also offers a perspective, viewport and field of view, and a MONOCULAR type.
 */
public class Eye {
    public static class Type {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final float[] eyeView;

    Eye(int type, float[] eyeView) {
        this.type = type;
        this.eyeView = eyeView;
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }
}
