/*
 * Gson deserializer that resolves an accessor's bufferView id against a map handed in at
 * construction. It copies the view's target and GL buffer name. It then reads byteOffset,
 * byteStride, componentType and count, all of them required, since a missing one makes get return
 * null and throw NullPointerException. min and max are read only when present.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Builds an Accessor, taking its GL target and buffer from the buffer view it names. The views
 * must be parsed first; an unknown view id throws NullPointerException.
 */
public final class AccessorDeserializer implements JsonDeserializer<Accessor>
{

    /**
     * Held by reference, not copied, so views added to the map after construction are still found.
     */
    private HashMap<String, BufferView> bufferViews;

    public AccessorDeserializer(HashMap<String, BufferView> bufferViews) {
        this.bufferViews = bufferViews;
    }

    @Override
    public final Accessor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        // Ids are looked up as strings, so a numeric id in the JSON is converted with getAsString.
        BufferView view = bufferViews.get(object.get("bufferView").getAsString());

        Accessor accessor = new Accessor();
        accessor.target = view.target;
        accessor.buffer = view.buffer;
        accessor.offset = object.get("byteOffset").getAsInt();
        accessor.stride = object.get("byteStride").getAsInt();
        accessor.componentType = object.get("componentType").getAsInt();
        accessor.count = object.get("count").getAsInt();

        // min and max stay null when absent.
        if (object.has("min")) {
            accessor.min = toFloats(object.getAsJsonArray("min"));
        }
        if (object.has("max")) {
            accessor.max = toFloats(object.getAsJsonArray("max"));
        }

        return accessor;
    }

    private static float[] toFloats(JsonArray array) {
        // Keeps the array's length, e.g. [0, -1, 2] gives three floats; a non-numeric element
        // throws.
        float[] values = new float[array.size()];
        for (int a = 0; a < values.length; a++) {
            values[a] = array.get(a).getAsFloat();
        }
        return values;
    }
}
