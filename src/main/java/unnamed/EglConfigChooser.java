/*
 * Builds an EGL attribute list from six feature flags and picks a framebuffer config for a
 * display, changing the request one flag at a time until some config matches. The constructor
 * fills attribs from the default flags. chooseConfig queries with them; on a miss it inverts
 * flags, rebuilds through buildAttribs and queries again. If that still finds nothing, it falls
 * back to an unconstrained query, and at the end it overwrites the value slots of attribs with the
 * chosen config's real attributes. The flags and attribs are shared mutable state, so a call to
 * chooseConfig can leave the flags changed for later calls.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

public final class EglConfigChooser {

    /**
     * Key/value pairs for eglChooseConfig. Even indices hold attribute names and odd indices their
     * values, giving 11 pairs in slots 0 to 21, with the EGL_NONE terminator in slot 22.
     */
    int[] attribs = new int[23];

    /**
     * Feature flags read by buildAttribs. Only alphaBuffer starts true, so the first request is
     * ES2, single-sampled, 8 bits per colour and alpha channel, with no depth or stencil bits.
     */
    boolean useEs3 = false;
    boolean multisample = false;
    boolean depthBuffer = false;
    boolean alphaBuffer = true;
    boolean rgb565 = false;
    boolean stencilBuffer = false;

    public EglConfigChooser() {
        buildAttribs();
    }

    /**
     * Writes every one of the 23 slots from the current flags, so it must run again after any flag
     * change before eglChooseConfig can see that change.
     */
    private void buildAttribs() {
        attribs[0] = EGL14.EGL_LEVEL;
        attribs[1] = 0;
        attribs[2] = EGL14.EGL_COLOR_BUFFER_TYPE;
        attribs[3] = EGL14.EGL_RGB_BUFFER;
        attribs[4] = EGL14.EGL_RENDERABLE_TYPE;

        if (useEs3) {
            attribs[5] = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        } else {
            attribs[5] = EGL14.EGL_OPENGL_ES2_BIT;
        }
        attribs[6] = EGL14.EGL_SAMPLE_BUFFERS;
        attribs[8] = EGL14.EGL_SAMPLES;

        // Multisampling asks for one sample buffer with 4 samples; otherwise the sample buffer
        // value is EGL_FALSE and the sample count is 0.
        if (multisample) {
            attribs[7] = EGL14.EGL_TRUE;
            attribs[9] = 4;
        } else {
            attribs[7] = EGL14.EGL_FALSE;
            attribs[9] = 0;
        }

        attribs[10] = EGL14.EGL_DEPTH_SIZE;
        if (depthBuffer) {
            attribs[11] = 16;
        } else {
            attribs[11] = 0;
        }

        attribs[12] = EGL14.EGL_ALPHA_SIZE;
        if (alphaBuffer) {
            attribs[13] = 8;
        } else {
            attribs[13] = 0;
        }

        attribs[14] = EGL14.EGL_RED_SIZE;
        attribs[16] = EGL14.EGL_GREEN_SIZE;
        attribs[18] = EGL14.EGL_BLUE_SIZE;

        // rgb565 requests 5, 6 and 5 bits for red, green and blue instead of 8 each.
        if (rgb565) {
            attribs[15] = 5;
            attribs[17] = 6;
            attribs[19] = 5;
        } else {
            attribs[15] = 8;
            attribs[17] = 8;
            attribs[19] = 8;
        }

        attribs[20] = EGL14.EGL_STENCIL_SIZE;
        if (stencilBuffer) {
            attribs[21] = 8;
        } else {
            attribs[21] = 0;
        }

        attribs[22] = EGL14.EGL_NONE;
    }

    /**
     * Finds the best configuration for the display.
     */
    public EGLConfig chooseConfig(EGLDisplay display) {
        String extensions = EGL14.eglQueryString(display,
                EGL14.EGL_EXTENSIONS);

        // Room for at most 50 matches; count[0] receives the number returned, and only configs[0]
        // is used in the end.
        EGLConfig[] configs = new EGLConfig[50];
        int[] count = new int[]{0};

        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 50, count, 0);

        // The order in which flags are inverted: stencil, rgb565, alpha, depth, multisample, then
        // ES3. Flips accumulate, so after two failed retries the request has stencil on and rgb565
        // on in addition to the defaults.
        boolean[] tries = new boolean[]{stencilBuffer, rgb565, alphaBuffer,
                depthBuffer, multisample, useEs3};

        int trials = 0;
        // At most six retries, one per flag, stopping as soon as a query returns a match.
        while (count[0] == 0 && trials < 6) {
            tries[trials] = !tries[trials];
            // buildAttribs reads the fields, so the flipped settings go back into them.
            stencilBuffer = tries[0];
            rgb565 = tries[1];
            alphaBuffer = tries[2];
            depthBuffer = tries[3];
            multisample = tries[4];
            useEs3 = tries[5];
            buildAttribs();
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 50, count, 0);
            trials++;
        }

        if (count[0] == 0) {
            // A list holding only EGL_NONE leaves every attribute at its EGL default, so almost
            // any config can match; if even this returns none, the method throws.
            int[] anyConfigAttribs = new int[]{EGL14.EGL_NONE};
            EGL14.eglChooseConfig(display, anyConfigAttribs, 0, configs, 0, 50, count, 0);
            if (count[0] == 0) {
                throw new RuntimeException("No valid EGL config could be found");
            }
        }

        // Copies the chosen config's actual values into the odd slots of attribs, so afterwards
        // attribs describes the config returned rather than the request; the boolean flags are not
        // updated from it.
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_RENDERABLE_TYPE, attribs, 5);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_SAMPLE_BUFFERS, attribs, 7);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_SAMPLES, attribs, 9);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_DEPTH_SIZE, attribs, 11);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_ALPHA_SIZE, attribs, 13);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_RED_SIZE, attribs, 15);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_GREEN_SIZE, attribs, 17);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_BLUE_SIZE, attribs, 19);
        EGL14.eglGetConfigAttrib(display, configs[0],
                EGL14.EGL_STENCIL_SIZE, attribs, 21);

        return configs[0];
    }

}
