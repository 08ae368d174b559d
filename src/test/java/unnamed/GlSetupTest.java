/*
 * Tests two GL set-up steps with Robolectric shadows replacing EGL14 and GLES20 calls: the config
 * requests of EglConfigChooser and the mipmap generation GltfDeserializer does while loading a
 * texture. Each shadow records what the code asks of it in static fields that the test then
 * asserts on. The config test runs chooseConfig once against a display that only answers requests
 * for an 8-bit stencil; the mipmap test deserializes a minimal scene once per min filter and
 * counts glGenerateMipmap calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLES20;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The GL set-up the loaders rest on: the EGL config retries and the mipmaps of a scene's textures. */
@RunWith(RobolectricTestRunner.class)
public class GlSetupTest {

    /** The host's display: its only configs have a stencil buffer. Records the stencil size of each request. */
    @Implements(EGL14.class)
    public static class StencilOnlyDisplay {
        /**
         * Static, so it collects every request made during the test that installs this shadow.
         */
        static final List<Integer> stencilRequests = new ArrayList<>();

        @Implementation
        protected static boolean eglChooseConfig(EGLDisplay display, int[] attribs, int attribsOffset,
                EGLConfig[] configs, int configsOffset, int size, int[] count, int countOffset) {
            // The stencil value is read from index 21 of the attribute list, so the shadow expects
            // the chooser to place it there; shorter lists are recorded as -1.
            int stencil = attribs.length > 21 ? attribs[21] : -1;
            stencilRequests.add(stencil);
            // One matching config is reported for an 8-bit stencil and none for anything else, so
            // the chooser keeps retrying until it asks for 8.
            count[countOffset] = stencil == 8 ? 1 : 0;
            return true;
        }
    }

    /** The host's GPU, counting the mipmap generations. */
    @Implements(GLES20.class)
    public static class MipmapCounter extends ShadowGLES20 {
        /**
         * Static and never reset, so the assertion sees every call made in the test.
         */
        static int mipmaps;

        @Implementation
        protected static void glGenerateMipmap(int target) {
            mipmaps++;
        }
    }

    @Test
    @Config(shadows = StencilOnlyDisplay.class)
    public void configRetriesAskWithTheFlippedSetting() {
        // The argument is null; the shadowed eglChooseConfig never reads its display.
        new EglConfigChooser().chooseConfig(null);
        // no stencil first; the first retry asks for one and is answered
        assertEquals(Arrays.asList(0, 8), StencilOnlyDisplay.stencilRequests);
    }

    @Test
    @Config(shadows = MipmapCounter.class)
    public void everyMipmapMinFilterGetsMipmaps() {
        // Every section is empty except one image, one sampler and one texture using both;
        // String.format fills in the sampler's minFilter, and Gson's lenient parsing accepts the
        // single quotes.
        String document = "{'buffers':{},'bufferViews':{},'programs':{},'shaders':{},'accessors':{},'nodes':{},"
                + "'materials':{},'techniques':{},'meshes':{},'scenes':{},'images':{'i':{'uri':'img_play.png'}},"
                + "'samplers':{'s':{'minFilter':%d}},'textures':{'t':{'target':3553,'sampler':'s','source':'i'}}}";
        // Four mipmap min filters, then GL_LINEAR as the one case that must not generate mipmaps.
        int[] filters = {GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_LINEAR_MIPMAP_NEAREST,
                GLES20.GL_NEAREST_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR};
        for (int filter : filters) {
            // A new deserializer with new empty maps on each pass, so no loaded state carries over
            // between filters.
            GltfDeserializer loader = new GltfDeserializer(RuntimeEnvironment.getApplication(), new HashMap<>(),
                    new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
            new GsonBuilder().registerTypeAdapter(SceneGraph.class, loader).create()
                    .fromJson(String.format(document, filter), SceneGraph.class);
        }
        // the four mipmap filters, not GL_LINEAR
        assertEquals(4, MipmapCounter.mipmaps);
    }
}
