/*
 * Gson deserializer that turns a mesh JSON object into a Mesh. It resolves string ids against the
 * accessor and material maps given at construction. For each primitives entry it looks up the
 * material. It then fills one vertex accessor per material attribute by reading the matching key
 * of that entry's attributes object, so the accessor array lines up with the material's attribute
 * locations. Each DrawCall also carries the entry's primitive mode and the accessor named by
 * indices.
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

public final class MeshDeserializer implements JsonDeserializer
{

    private HashMap<String, Accessor> accessors;
    private HashMap<String, Primitive> materials;

    public MeshDeserializer(HashMap<String, Accessor> accessors, HashMap<String, Primitive> materials) {
        this.accessors = accessors;
        this.materials = materials;
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        JsonArray primitives = object.getAsJsonArray("primitives");

        DrawCall[] calls = new DrawCall[primitives.size()];

        for (int a = 0; a < calls.length; a++) {
            JsonObject primitive = primitives.get(a).getAsJsonObject();
            
            String materialId = primitive.get("material").getAsString();
            // An unknown id gives null here, and reading material.attributes below then throws a
            // NullPointerException.
            Primitive material = materials.get(materialId);

            // The number is kept as given and later passed to glDrawElements as the primitive
            // type.
            int primitiveMode = primitive.get("primitive").getAsInt();

            UniformBinding[] attr = material.attributes;
            JsonObject buffers = primitive.get("attributes").getAsJsonObject();
            // Slot b is fed at the program's attribute location b in SceneNode.draw, so the order
            // must match material.attributes.
            Accessor[] vertexBuffers = new Accessor[attr.length];
            
            for (int b = 0; b < attr.length; b++) {
                // Semantics 1015 to 1018 choose the POSITION, NORMAL, COLOR or TEXCOORD_0 accessor;
                // any other semantic, or the null binding of an unknown semantic, leaves the slot null.
                switch (attr[b] == null ? -1 : attr[b].semantic) {
                    case 1015:
                        vertexBuffers[b] = accessors.get(buffers.get("POSITION").getAsString());
                    break;
                    case 1016:
                        vertexBuffers[b] = accessors.get(buffers.get("NORMAL").getAsString());
                    break;
                    case 1017:
                        vertexBuffers[b] = accessors.get(buffers.get("COLOR").getAsString());
                    break;
                    case 1018:
                        vertexBuffers[b] = accessors.get(buffers.get("TEXCOORD_0").getAsString());
                    break;
                }

                Accessor indexBuffer = accessors.get(primitive.get("indices").getAsString());

                calls[a] = new DrawCall(primitiveMode, material, vertexBuffers, indexBuffer);
            }
        }

        // Gson's get returns null for a missing name key, so a mesh without a name fails here.
        return new Mesh(json.getAsJsonObject().get("name").getAsString(), calls);
    }

}
