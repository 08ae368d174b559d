// Stand-in for the Cardboard SDK's Viewport (com.google.vrtoolkit.cardboard), written from its
// callers. They use it only as the parameter type of onFinishFrame, so it holds nothing.
package com.google.vrtoolkit.cardboard;

/**
 * The SDK's Viewport holds x, y, width and height.
 */
public class Viewport {
}
