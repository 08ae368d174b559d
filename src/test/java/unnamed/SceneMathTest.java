/*
 * Checks, as plain numbers, the projection matrices built by PerspectiveMatrix and EyeProjection
 * and the objects Gson builds from scene JSON through AccessorDeserializer and CameraDeserializer.
 * The first test builds one perspective and wraps it in an EyeProjection. It then changes the
 * field of view and the aspect, checking the shared matrix and both eye matrices after each step.
 * The second test registers both deserializers on one Gson, resolves an accessor's bufferView name
 * through a name-to-BufferView map, and turns perspective cameras into Matrix4 values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.HashMap;

/** The projections the player draws with, and the scene document's accessors and cameras. */
public class SceneMathTest {

    /**
     * The cotangent of 50 degrees, which is the m0 a 100-degree field of view should give (half of
     * 100 is 50), about 0.839.
     */
    private static final double F50 = 1 / Math.tan(Math.toRadians(50));

    @Test
    public void perspectiveAndEyeProjectionNumbers() {
        // Argument order is near, far, field of view, aspect, as the expected values show: m0 =
        // 1/tan(45°) = 1, m5 = m0 * 2, m10 = -(100 + 0.1)/(100 - 0.1), m11 = -1, m14 = -2 * 100 *
        // 0.1/99.9, in OpenGL's column-major places.
        PerspectiveMatrix p = new PerspectiveMatrix(0.1f, 100f, 90f, 2f);
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 2, 0, 0, 0, 0, -100.1f / 99.9f, -1, 0, 0, -20f / 99.9f, 0}, p.matrix, 1e-6f);

        // each eye is shifted sideways by m0 / distance * 0.03
        EyeProjection eyes = new EyeProjection(p, 10);
        // With m0 = 1 and distance 10 the shift is 1/10 * 0.03 = 0.003, stored at index 8 with
        // opposite signs for the two eyes.
        assertEquals(0.003f, eyes.left[8], 1e-7);
        assertEquals(-0.003f, eyes.right[8], 1e-7);
        // Zero tolerance: the shared matrix must equal the wrapped perspective exactly.
        assertArrayEquals(p.matrix, eyes.matrix, 0);

        // a new field of view keeps the m5 / m0 ratio; a new aspect sets m5 = m0 * aspect; both reach the eyes
        eyes.setFov(100);
        assertEquals(F50, eyes.matrix[0], 1e-6);
        assertEquals(2 * F50, eyes.matrix[5], 1e-6);
        eyes.setAspect(1.5f);
        assertEquals(1.5 * F50, eyes.matrix[5], 1e-6);
        for (float[] eye : new float[][]{eyes.left, eyes.right}) {
            assertEquals(F50, eye[0], 1e-6);
            assertEquals(1.5 * F50, eye[5], 1e-6);
        }
        // After the change of field of view the shift is still 0.003, not F50/10 * 0.03 (about
        // 0.0025), so it is not recomputed from the new m0.
        assertEquals(0.003f, eyes.left[8], 1e-7);
        // Changes made through eyes leave the PerspectiveMatrix passed in untouched.
        assertEquals(1, p.matrix[0], 0);
    }

    @Test
    public void accessorsTakeTheirViewsBufferAndCamerasBecomePerspectives() {
        HashMap<String, BufferView> views = new HashMap<>();
        // The two numbers of the view come back as the accessor's target and buffer.
        views.put("vertices", new BufferView(34962, 7));
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Accessor.class, new AccessorDeserializer(views))
                .registerTypeAdapter(Matrix4.class, new CameraDeserializer()).create();

        // Single-quoted keys parse because Gson's fromJson reads leniently.
        Accessor position = gson.fromJson("{'bufferView':'vertices','byteOffset':48,'byteStride':12,'componentType':5126,"
                + "'count':4,'type':'VEC3','min':[-1,-2,0],'max':[1,2,0.5]}", Accessor.class);
        assertArrayEquals(new int[]{34962, 7, 48, 12, 5126, 4}, new int[]{position.target, position.buffer,
                position.offset, position.stride, position.componentType, position.count});
        assertArrayEquals(new float[]{-1, -2, 0}, position.min, 0);
        assertArrayEquals(new float[]{1, 2, 0.5f}, position.max, 0);
        // An accessor with no min or max keeps both fields null, not empty arrays.
        Accessor uv = gson.fromJson("{'bufferView':'vertices','byteOffset':0,'byteStride':8,'componentType':5126,'count':4}", Accessor.class);
        assertNull(uv.min);
        assertNull(uv.max);

        // yfov in degrees; the aspect under either spelling, else 1
        String camera = "{'type':'perspective','perspective':{'yfov':60,'znear':1,'zfar':3%s}}";
        // yfov 60 is halved to 30 degrees, so f = 1/tan(30°), about 1.732.
        float f = (float) (1 / Math.tan(Math.toRadians(30)));
        for (String[] aspect : new String[][]{{",'aspect_ratio':2", "2"}, {",'aspectRatio':1.5", "1.5"}, {"", "1"}}) {
            Matrix4 m = gson.fromJson(String.format(camera, aspect[0]), Matrix4.class);
            // With znear 1 and zfar 3: m10 = -(3 + 1)/(3 - 1) = -2 and m14 = -2 * 3 * 1/(3 - 1) =
            // -3, while m5 = f times the aspect that was read.
            assertArrayEquals(new float[]{f, 0, 0, 0, 0, f * Float.parseFloat(aspect[1]), 0, 0, 0, 0, -2, -1, 0, 0, -3, 0}, m.matrix, 1e-6f);
        }
    }
}
