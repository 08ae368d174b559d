/*
 * Gson deserializer for the perspective camera form only. A camera without a perspective object
 * throws NullPointerException, as does a missing znear, zfar or yfov. aspect_ratio takes
 * precedence when both spellings are present.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Builds a PerspectiveMatrix from a camera's "perspective" object. yfov is in degrees; the aspect
 * may be spelled aspect_ratio or aspectRatio, and is 1 when neither is given.
 */
public final class CameraDeserializer implements JsonDeserializer<Matrix4>
{
    @Override
    public final Matrix4 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject perspective = json.getAsJsonObject().getAsJsonObject("perspective");

        float aspect = 1.0f;
        if (perspective.has("aspect_ratio")) {
            aspect = perspective.get("aspect_ratio").getAsFloat();
        } else if (perspective.has("aspectRatio")) {
            aspect = perspective.get("aspectRatio").getAsFloat();
        }

        // Arguments go in the order znear, zfar, yfov, aspect, e.g. znear 0.1, zfar 100, yfov 60
        // and no aspect give PerspectiveMatrix(0.1, 100, 60, 1).
        return new PerspectiveMatrix(perspective.get("znear").getAsFloat(),
                perspective.get("zfar").getAsFloat(),
                perspective.get("yfov").getAsFloat(),
                aspect);
    }
}
