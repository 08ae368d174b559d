/*
 * Gson deserializer that builds a SceneNode from a JSON object's name and its 16-number matrix
 * array; children, meshes and behavior are left unset.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class NodeDeserializer implements JsonDeserializer
{
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        float[] localMatrix = new float[16];
        JsonArray matrixArray = object.getAsJsonArray("matrix");
        // Copies as many entries as the array holds: more than 16 throw
        // ArrayIndexOutOfBoundsException, and fewer leave the remaining entries zero.
        for (int a = 0; a < matrixArray.size(); a++) {
            localMatrix[a] = matrixArray.get(a).getAsFloat();
        }

        return new SceneNode(object.get("name").getAsString(), localMatrix);
    }
}
