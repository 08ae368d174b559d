/*
 * Builds a renderable SceneGraph from a JSON scene document with buffers, bufferViews, shaders,
 * programs, techniques, materials, meshes, nodes and scenes, uploading data to OpenGL ES 2.0 along
 * the way. Gson calls deserialize, which hands off to parseDocument. That method maps raw
 * resources into memory, fills GL buffer objects, compiles shader programs and creates textures.
 * It then deserializes accessors, nodes and meshes through the Gson context, builds materials,
 * links nodes to their meshes and children, and groups root nodes into scenes. Each stage writes
 * into the eight maps supplied by the constructor, and later stages look up entries that earlier
 * stages put there, so the order of the calls in parseDocument matters. Every GL call needs a
 * current GL ES context on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Raw JsonDeserializer whose only state is the maps passed in, so parsing a second document with
 * the same instance adds its entries to the same maps and replaces entries that have the same ids.
 */
public final class GltfDeserializer implements JsonDeserializer {

    private HashMap<String, SceneNode> nodes;
    private HashMap<String, Mesh> meshes;
    /**
     * Material id to Primitive, filled by loadMaterials and later handed to the SceneGraph.
     */
    private HashMap<String, Primitive> materials;
    private HashMap<String, ShaderProgram> shaderPrograms;
    private HashMap<String, BufferView> bufferViews;
    private HashMap<String, Accessor> accessors;
    /**
     * Texture id to GL texture name; external OES textures never get an entry.
     */
    private HashMap<String, Integer> textureIds;
    private Context appContext;

    /**
     * Keeps the caller's map references rather than copies, so the caller sees every entry the
     * parse adds.
     */
    public GltfDeserializer(
            Context appContext,
            HashMap <String, BufferView> bufferViews,
            HashMap <String, Accessor> accessors,
            HashMap <String, ShaderProgram> shaderPrograms,
            HashMap <String, Integer> textureIds,
            HashMap <String, Primitive> materials,
            HashMap <String, Mesh> meshes,
            HashMap <String, SceneNode> nodes) {

        this.appContext = appContext;
        this.bufferViews = bufferViews;
        this.accessors = accessors;
        this.shaderPrograms = shaderPrograms;
        this.textureIds = textureIds;
        this.materials = materials;
        this.meshes = meshes;
        this.nodes = nodes;
    }

    /**
     * Only the resource and GL stages sit inside the try block; accessor, node, material, mesh and
     * scene parsing after it throw their exceptions unwrapped.
     */
    private SceneGraph parseDocument(JsonElement json, JsonDeserializationContext context) throws JsonParseException {
        try {

            JsonObject document = json.getAsJsonObject();

            //create a map to hold our buffers
            HashMap<String, MappedByteBuffer> buffers = new HashMap<String, MappedByteBuffer>();

            //parse the buffers
            for(Map.Entry<String, JsonElement> entry : document.getAsJsonObject("buffers").entrySet()){
                JsonObject buffer = entry.getValue().getAsJsonObject();
                String uri = buffer.get("uri").getAsString();
                String rawName = uri.substring(0,  uri.lastIndexOf("."));
                Resources resources = appContext.getResources();
                // getIdentifier returns 0 when no raw resource has that name, and
                // openRawResourceFd then throws Resources.NotFoundException.
                AssetFileDescriptor file = resources.openRawResourceFd(resources.getIdentifier(rawName, "raw", appContext.getPackageName()));
                FileChannel channel = file.createInputStream().getChannel();
                // Maps only this resource's slice of the package file, from its start offset for
                // its length, so position 0 of the mapping is the first byte of the resource.
                MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, file.getStartOffset(), file.getLength());
                // The mapping stays valid once the channel, and with it the descriptor, is closed.
                channel.close();
                // Keyed by the buffer's id in the document, which is the value each bufferView
                // gives in its "buffer" field.
                buffers.put(entry.getKey(), byteBuffer);
            }

            //parse the buffer views
            JsonObject jsonBufferViews = document.getAsJsonObject("bufferViews");
            // One GL buffer name per bufferView, generated in a single call; bufferViewIndex walks
            // the entries in the same order, so the i-th view gets buffersIds[i].
            int[] buffersIds = new int[jsonBufferViews.entrySet().size()];
            GLES20.glGenBuffers(buffersIds.length, buffersIds, 0);
            int bufferViewIndex = 0;
            for(Map.Entry<String, JsonElement> entry : jsonBufferViews.entrySet()){
                JsonObject bufferView = entry.getValue().getAsJsonObject();
                // Records the view's target and GL buffer name under the view's id, for use by
                // code that binds it later.
                BufferView view = new BufferView(bufferView.get("target").getAsInt(), buffersIds[bufferViewIndex]);
                bufferViews.put(entry.getKey(), view);
                MappedByteBuffer rawBuffer = buffers.get(bufferView.get("buffer").getAsString());
                ((Buffer) rawBuffer).position(bufferView.get("byteOffset").getAsInt());
                // Bind, upload with GL_STATIC_DRAW, then bind 0, so no buffer is left bound to the
                // target afterwards.
                GLES20.glBindBuffer(bufferView.get("target").getAsInt(), buffersIds[bufferViewIndex]);
                GLES20.glBufferData(bufferView.get("target").getAsInt(), bufferView.get("byteLength").getAsInt(), rawBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(bufferView.get("target").getAsInt(), 0);
                bufferViewIndex += 1;
            }

            //parse the shader programs
            loadPrograms(json.getAsJsonObject());

            //parse the textures
            loadTextures(json.getAsJsonObject());

        } catch (Exception ex) {
            // Exceptions from the earlier stages, such as IOException or a shader compile failure,
            // reach Gson as a JsonParseException that carries only the message text.
            throw new JsonParseException(ex.getMessage());
        }

        //parse the accessors
        loadAccessors(json, context);

        //parse the nodes
        loadNodes(json, context);

        //parse the materials
        loadMaterials(json.getAsJsonObject());

        //parse the meshes
        loadMeshes(json, context);

        //link the scene nodes together
        linkNodes(json);

        //load the scene nodes
        SceneGraph model = loadScenes(json);

        model.initIdentityMatrices();

        //parse the cameras and add them to the scene graph
        // This is null when the document has no "cameras" object.
        model.cameras = loadCameras(json.getAsJsonObject(), context);

        return model;
    }

    /**
     * Second pass over the nodes, run after loadNodes and loadMeshes, because it resolves mesh and
     * child ids into objects from those maps; an id with no entry leaves a null slot in the array.
     */
    private void linkNodes(JsonElement json){
        JsonObject document = json.getAsJsonObject();
        for(Map.Entry<String, JsonElement> node : document.getAsJsonObject("nodes").entrySet()){
            JsonObject rawNode = node.getValue().getAsJsonObject();
            SceneNode sceneNode = nodes.get(node.getKey());
            if(rawNode.has("meshes")){
                JsonArray nodeMeshes = rawNode.getAsJsonArray("meshes");
                Mesh[] nodeMeshesList = new Mesh[nodeMeshes.size()];
                for(int i = 0; i < nodeMeshesList.length; i++){
                    nodeMeshesList[i] = meshes.get(nodeMeshes.get(i).getAsString());
                }
                sceneNode.meshes = nodeMeshesList;

                //generate the bounding boxes for this node
                float[] boundsMin = new float[]{ Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
                float[] boundsMax = new float[]{ -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
                try {
                    for (Mesh mesh : sceneNode.meshes) {
                        for (DrawCall primitive : mesh.parts) {
                            //get the position accessor of this primitive
                            Accessor positionAccessor = null;
                            // Relies on the material's attribute bindings and the primitive's
                            // vertex buffers sharing indices, so the slot holding the POSITION
                            // binding also holds the position accessor.
                            for (int i = 0; i < primitive.material.attributes.length; i++) {
                                // 1015 is the POSITION semantic
                                if (primitive.material.attributes[i] != null && primitive.material.attributes[i].semantic == 1015) {
                                    positionAccessor = primitive.vertexBuffers[i];
                                    break;
                                }
                            }

                            //compare the boundaries
                            float[] min = positionAccessor.min;
                            float[] max = positionAccessor.max;
                            for (int c = 0; c < 3; c++) {
                                if (min[c] <= boundsMin[c]) {
                                    boundsMin[c] = min[c];
                                }

                                if (max[c] >= boundsMax[c]) {
                                    boundsMax[c] = max[c];
                                }
                            }

                        }
                    }
                    //create the ray intersector
                    sceneNode.bounds = new RayBoxIntersector(boundsMin, boundsMax);
                } catch (NullPointerException ex) {
                    sceneNode.bounds = null;
                }
            }

            // Children are shared references into the nodes map, so one node object can appear as
            // a child of several parents.
            if(rawNode.has("children")){
                JsonArray children = rawNode.getAsJsonArray("children");
                SceneNode[] childNodes = new SceneNode[children.size()];
                for(int i = 0; i < children.size(); i++){
                    childNodes[i] = nodes.get(children.get(i).getAsString());
                }
                sceneNode.children = childNodes;
            }
        }
    }

    /**
     * For each program, reads the fragment and then the vertex source from raw resources named by
     * the shader uri without its extension, compiles and links them, and stores the result under
     * the program id. Any read, compile or link failure escapes and ends the whole parse.
     */
    private void loadPrograms(JsonObject document) throws IOException {
        Resources resources = appContext.getResources();

        JsonObject programs = document.getAsJsonObject("programs");
        JsonObject shaders = document.getAsJsonObject("shaders");

        for(Map.Entry<String, JsonElement> entry : programs.entrySet()) {
            String fragmentShaderId = entry.getValue().getAsJsonObject().get("fragmentShader").getAsString();
            String fragmentPathName = shaders.get(fragmentShaderId).getAsJsonObject().get("uri").getAsString();
            String fragmentPathRaw = fragmentPathName.substring(0,  fragmentPathName.lastIndexOf("."));
            InputStream fragmentStream = resources.openRawResource(resources.getIdentifier(fragmentPathRaw, "raw", appContext.getPackageName()));
            String fragmentSource = StreamUtils.read(fragmentStream, "UTF-8");
            fragmentStream.close();

            String vertexShaderId = entry.getValue().getAsJsonObject().get("vertexShader").getAsString();
            String vertexPathName = shaders.get(vertexShaderId).getAsJsonObject().get("uri").getAsString();
            String vertexPathRaw = vertexPathName.substring(0,  vertexPathName.lastIndexOf("."));
            InputStream vertexStream = resources.openRawResource(resources.getIdentifier(vertexPathRaw, "raw", appContext.getPackageName()));
            String vertexSource = StreamUtils.read(vertexStream, "UTF-8");
            vertexStream.close();

            ShaderProgram program = new ShaderProgram(vertexSource, fragmentSource);

            //compile the shader programs
            if (!GLES20.glIsProgram(program.programId)) {
                //create the program and compile the vert/frag shaders
                program.programId = GLES20.glCreateProgram();
                // Records which shaders were created so they can be deleted after linking; a 0
                // slot means that stage was skipped.
                int[] shaderHandles = new int[]{0,0};

                // An empty source skips that stage, and the program is still linked with whatever
                // shaders were attached.
                if (program.vertexSource.length() > 0) {
                    //compile vertex shader
                    int vertexId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
                    GLES20.glShaderSource(vertexId, program.vertexSource);
                    GLES20.glCompileShader(vertexId);

                    //check the compile status, then attach to the program
                    String vertexMessage = GLES20.glGetShaderInfoLog(vertexId);
                    int[] compileBuffer = new int[1];
                    GLES20.glGetShaderiv(vertexId, GLES20.GL_COMPILE_STATUS, compileBuffer, 0);
                    if (compileBuffer[0] == 0) {
                        GLES20.glDeleteShader(vertexId);
                        GLES20.glDeleteProgram(program.programId);
                        throw new RuntimeException(vertexMessage);
                    }

                    shaderHandles[0] = vertexId;
                    GLES20.glAttachShader(program.programId, vertexId);
                }
                if (program.fragmentSource.length() > 0) {
                    //compile the fragment shader
                    int fragmentId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    GLES20.glShaderSource(fragmentId, program.fragmentSource);
                    GLES20.glCompileShader(fragmentId);

                    //check the compile status, then attach to the program
                    String fragmentMessage = GLES20.glGetShaderInfoLog(fragmentId);
                    int[] compileBuffer = new int[1];
                    GLES20.glGetShaderiv(fragmentId, GLES20.GL_COMPILE_STATUS, compileBuffer, 0);
                    if (compileBuffer[0] == 0) {
                        GLES20.glDeleteShader(fragmentId);
                        // Also deletes the vertex shader compiled just before; if that stage was
                        // skipped the handle is 0, which glDeleteShader ignores.
                        GLES20.glDeleteShader(shaderHandles[0]);
                        GLES20.glDeleteProgram(program.programId);
                        throw new RuntimeException(fragmentMessage);
                    }

                    shaderHandles[1] = fragmentId;
                    GLES20.glAttachShader(program.programId, fragmentId);
                }

                //link the program
                GLES20.glLinkProgram(program.programId);
                String linkMessage = GLES20.glGetProgramInfoLog(program.programId);

                // Deleting shaders right after linking is allowed because GL defers deletion while
                // they stay attached, so they are freed with the program.
                if (shaderHandles[0] > 0) {
                    GLES20.glDeleteShader(shaderHandles[0]);
                }
                if (shaderHandles[1] > 0) {
                    GLES20.glDeleteShader(shaderHandles[1]);
                }

                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program.programId, GLES20.GL_LINK_STATUS, linkStatus,0);
                // A failed link deletes the program and throws the link log, so shaderPrograms
                // only ever receives programs that linked.
                if (linkStatus[0] == 0) {
                    GLES20.glDeleteProgram(program.programId);
                    throw new RuntimeException(linkMessage);
                }
            }

            shaderPrograms.put(entry.getKey(), program);
        }
    }

    /**
     * Returns null when the document has no "cameras" object; otherwise each entry becomes a
     * Matrix4 through the Gson context, stored in the object's iteration order.
     */
    private static Matrix4[] loadCameras(JsonObject json, JsonDeserializationContext context){
        Matrix4[] cameras = null;
        if(json.has("cameras")){
            JsonObject rawCameras = json.getAsJsonObject("cameras");

            cameras = new Matrix4[rawCameras.entrySet().size()];

            int cameraIndex = 0;
            //parse each of the views and store them
            for(Map.Entry<String, JsonElement> entry : rawCameras.entrySet()){
                cameras[cameraIndex] = context.deserialize(entry.getValue(), Matrix4.class);
                cameraIndex += 1;
            }
        }
        return cameras;
    }

    /**
     * Sizes the graph by the number of scenes and fills one NodeArray per scene with its root
     * nodes, looked up by id; an unknown id leaves a null root.
     */
    private SceneGraph loadScenes(JsonElement json){
        JsonObject scenes = json.getAsJsonObject().getAsJsonObject("scenes");
        SceneGraph model = new SceneGraph(scenes.entrySet().size(), this.nodes, this.materials, this.textureIds);

        int sceneIndex = 0;

        for(Map.Entry<String, JsonElement> entry : scenes.entrySet()){
            JsonArray rootIds = entry.getValue().getAsJsonObject().get("nodes").getAsJsonArray();
            NodeArray scene = new NodeArray(rootIds.size());
            for(int i = 0; i < rootIds.size(); i++){
                scene.children[i] = this.nodes.get(rootIds.get(i).getAsString());
            }
            model.scenes[sceneIndex] = scene;
            sceneIndex += 1;
        }

        return model;
    }

    /**
     * Each accessor is built by whatever adapter the Gson context has for Accessor and stored
     * under its document id.
     */
    private void loadAccessors(JsonElement json, JsonDeserializationContext context){
        JsonObject rawAccessors = json.getAsJsonObject().getAsJsonObject("accessors");
        for(Map.Entry<String, JsonElement> entry : rawAccessors.entrySet()){
            Accessor accessor = context.deserialize(entry.getValue(), Accessor.class);
            accessors.put(entry.getKey(), accessor);
        }
    }

    /**
     * Decodes every image into a bitmap cache first, then creates and fills one GL texture per
     * non-external texture, and recycles all bitmaps at the end. A document without "textures"
     * returns before any image is decoded.
     */
    private void loadTextures(JsonObject json){
        if(!json.has("textures")){
            return;
        }

        Resources resources = appContext.getResources();
        HashMap <String, Bitmap> textureCache = new HashMap<String, Bitmap>();

        if(json.has("images")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().get("images").getAsJsonObject().entrySet()) {
                String uri = entry.getValue().getAsJsonObject().get("uri").getAsString();
                String rawName = uri.substring(0, uri.lastIndexOf("."));
                // Images are looked up as raw resources named by the uri without its extension, in
                // the same way as buffers and shaders.
                Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resources.getIdentifier(rawName, "raw", appContext.getPackageName()));
                textureCache.put(entry.getKey(), bitmap);
            }
        }

        JsonObject rawTextures = json.getAsJsonObject("textures");
        // One-element array reused by each glGenTextures call; its value is copied out before the
        // next call.
        int[] texName = new int[1];
        for(Map.Entry<String, JsonElement> entry : rawTextures.entrySet()){
            JsonObject rawTexture = entry.getValue().getAsJsonObject();

            // Skipped textures get no GL name and no textureIds entry, so sampler uniforms that
            // name them fall back to texture 0 in loadMaterials.
            if(rawTexture.get("target").getAsInt() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES){
                //external textures are skipped
                continue;
            }

            //generate a new texture
            int textureId;
            GLES20.glGenTextures(1, texName, 0);
            textureId = texName[0];
            // Recorded before any parameter or upload call, so if a later step throws, the map
            // already holds this id.
            textureIds.put(entry.getKey(), textureId);

            //setup the texture samplers
            JsonObject rawSampler = json.get("samplers").getAsJsonObject().get(rawTexture.get("sampler").getAsString()).getAsJsonObject();

            //bind the texture before using
            GLES20.glBindTexture(rawTexture.get("target").getAsInt(), textureId);

            //check sampler settings
            if(rawSampler.has ("magFilter")) {
                GLES20.glTexParameteri(rawTexture.get("target").getAsInt(), GLES20.GL_TEXTURE_MAG_FILTER, rawSampler.get("magFilter").getAsInt());
            }

            if(rawSampler.has ("minFilter")) {
                GLES20.glTexParameteri(rawTexture.get("target").getAsInt(), GLES20.GL_TEXTURE_MIN_FILTER, rawSampler.get("minFilter").getAsInt());
            }

            if(rawSampler.has ("wrapS")) {
                GLES20.glTexParameteri(rawTexture.get("target").getAsInt(), GLES20.GL_TEXTURE_WRAP_S, rawSampler.get("wrapS").getAsInt());
            }

            if(rawSampler.has ("wrapT")) {
                GLES20.glTexParameteri(rawTexture.get("target").getAsInt(), GLES20.GL_TEXTURE_WRAP_T, rawSampler.get("wrapT").getAsInt());
            }


            //setup the raw texture data
            if(rawTexture.has("source")){
                // A 2D texture takes one image id from "source". For a cube map, "source" is an
                // object whose entries each name a face target in "side" and an image id, and each
                // face is uploaded to that target while the cube texture is bound.
                if(rawTexture.get("target").getAsInt() == GLES20.GL_TEXTURE_2D) {
                    GLUtils.texImage2D(rawTexture.get("target").getAsInt(), 0, textureCache.get(rawTexture.get("source").getAsString()), 0);
                } else if(rawTexture.get("target").getAsInt() == GLES20.GL_TEXTURE_CUBE_MAP) {
                    for (Map.Entry<String, JsonElement> side : rawTexture.get("source").getAsJsonObject().entrySet()) {
                        GLUtils.texImage2D(side.getValue().getAsJsonObject().get("side").getAsInt(), 0,
                                textureCache.get(side.getValue().getAsJsonObject().get("image").getAsString()), 0);
                    }
                }

                //create the mipmaps for the texture when appropriate
                if(rawSampler.has ("minFilter")
                        && (rawSampler.get("minFilter").getAsInt() == GLES20.GL_LINEAR_MIPMAP_LINEAR || rawSampler.get("minFilter").getAsInt() == GLES20.GL_LINEAR_MIPMAP_NEAREST
                        || rawSampler.get("minFilter").getAsInt() == GLES20.GL_NEAREST_MIPMAP_LINEAR || rawSampler.get("minFilter").getAsInt() == GLES20.GL_NEAREST_MIPMAP_NEAREST)){
                    GLES20.glGenerateMipmap(rawTexture.get("target").getAsInt());
                }
            }
        }

        //clean up the texture cache
        for(Bitmap bitmap : textureCache.values()){
            bitmap.recycle();
        }
    }

    /**
     * Nodes are deserialized whole through the context; their meshes and children are filled in
     * afterwards by linkNodes.
     */
    private void loadNodes(JsonElement json, JsonDeserializationContext context){
        JsonObject rawNodes = json.getAsJsonObject().getAsJsonObject("nodes");
        for (Map.Entry<String, JsonElement> node : rawNodes.entrySet()) {
            SceneNode sceneNode = context.deserialize(node.getValue(), SceneNode.class);
            nodes.put(node.getKey(), sceneNode);
        }
    }

    /**
     * For each material, resolves its technique through instanceTechnique.technique and that
     * technique's defaultPass instanceProgram. It then builds attribute and uniform bindings,
     * queries their GL locations, parses the pass's GL states and stores a Primitive under the
     * material id.
     */
    private void loadMaterials(JsonObject json){
        JsonObject rawMaterials = json.getAsJsonObject("materials");
        JsonObject rawTechniques = json.getAsJsonObject("techniques");

        for (Map.Entry<String, JsonElement> entry : rawMaterials.entrySet()) {
            JsonObject rawMaterial = entry.getValue().getAsJsonObject();

            //grab the technique for this material
            JsonObject technique = rawTechniques.getAsJsonObject(rawMaterial.getAsJsonObject("instanceTechnique").get("technique").getAsString());

            //get the parameters of this technique
            JsonObject rawParameters = technique.getAsJsonObject("parameters");

            //grab the program for this pass
            JsonObject rawProgram = technique.getAsJsonObject("passes").getAsJsonObject("defaultPass").getAsJsonObject("instanceProgram");

            // Stays null when the material gives no values; it is read only for uniforms that
            // carry no "value" of their own.
            JsonObject rawValues = null;
            if (rawMaterial.getAsJsonObject("instanceTechnique").has("values")) {
                rawValues = rawMaterial.getAsJsonObject("instanceTechnique").getAsJsonObject("values");
            }

            //set the program instance
            ShaderProgram program = shaderPrograms.get(rawProgram.get("program").getAsString());

            //load the attributes into the program
            JsonObject programAttributes = rawProgram.getAsJsonObject("attributes");
            // Bindings and names are parallel arrays in the JSON entry order; an unrecognised
            // semantic leaves a null binding, which the null check in linkNodes skips.
            UniformBinding[] attributeBindings = new UniformBinding[programAttributes.entrySet().size()];
            String[] attributeNames = new String[attributeBindings.length];
            int attributeIndex = 0;
            for (Map.Entry<String, JsonElement> attribute : programAttributes.entrySet()) {
                JsonObject rawAttribute = rawParameters.getAsJsonObject(attribute.getValue().getAsString());
                UniformBinding attributeBinding = null;
                switch (rawAttribute.get("semantic").getAsString()) {
                    case "POSITION":
                        // POSITION maps to 1015, the code linkNodes looks for when it computes
                        // bounds.
                        attributeBinding = new UniformBinding(1015, null, null);
                        break;
                    case "NORMAL":
                        attributeBinding = new UniformBinding(1016, null, null);
                        break;
                    case "COLOR":
                        attributeBinding = new UniformBinding(1017, null, null);
                        break;
                    case "TEXCOORD_0":
                        attributeBinding = new UniformBinding(1018, null, null);
                        break;
                    default:
                        break;
                }
                attributeNames[attributeIndex] = attribute.getKey();
                attributeBindings[attributeIndex] = attributeBinding;
                attributeIndex += 1;
            }

            //get the shader positions of the parameters
            program.attributeLocations = new int[attributeNames.length];
            for (int i = 0; i < attributeNames.length; i++) {
                program.attributeLocations[i] = GLES20.glGetAttribLocation(program.programId, attributeNames[i]);
            }

            //load the uniforms into the program
            JsonObject programUniforms = rawProgram.getAsJsonObject("uniforms");
            UniformBinding[] uniformBindings = new UniformBinding[programUniforms.entrySet().size()];
            String[] uniformNames = new String[uniformBindings.length];
            int uniformIndex = 0;
            for (Map.Entry<String, JsonElement> uniform : programUniforms.entrySet()) {
                JsonObject rawUniform = rawParameters.getAsJsonObject(uniform.getValue().getAsString());
                // A semantic uniform keeps a null value and may name a source node; a value
                // uniform keeps semantic -1 and a null source.
                int semantic = -1;
                SceneNode source = null;
                GlUniform value = null;
                if (rawUniform.has("semantic")) {
                    if (rawUniform.has("source")) {
                        source = nodes.get(rawUniform.get("source").getAsString());
                    }
                    // For example, "MODELVIEWPROJECTION" becomes 1006; an unlisted semantic stays
                    // at -1.
                    switch (rawUniform.get("semantic").getAsString()) {
                        case "LOCAL":
                            semantic = 1001;
                            break;
                        case "MODEL":
                            semantic = 1002;
                            break;
                        case "VIEW":
                            semantic = 1003;
                            break;
                        case "PROJECTION":
                            semantic = 1004;
                            break;
                        case "MODELVIEW":
                            semantic = 1005;
                            break;
                        case "MODELVIEWPROJECTION":
                            semantic = 1006;
                            break;
                        case "MODELINVERSE":
                            semantic = 1007;
                            break;
                        case "VIEWINVERSE":
                            semantic = 1008;
                            break;
                        case "PROJECTIONINVERSE":
                            semantic = 1009;
                            break;
                        case "MODELVIEWINVERSE":
                            semantic = 1010;
                            break;
                        case "MODELVIEWPROJECTIONINVERSE":
                            semantic = 1011;
                            break;
                        case "MODELINVERSETRANSPOSE":
                            semantic = 1012;
                            break;
                        case "MODELVIEWINVERSETRANSPOSE":
                            semantic = 1013;
                            break;
                        case "VIEWPORT":
                            semantic = 1014;
                            break;
                        default:
                            break;
                    }
                } else {
                    //parse the non-semantic uniforms
                    JsonElement rawUniformValue;
                    // A literal "value" on the parameter takes precedence over the material's
                    // values; with neither present, rawValues is null and this line throws.
                    if (rawUniform.has("value")) {
                        rawUniformValue = rawUniform.get("value");
                    } else {
                        rawUniformValue = rawValues.get(uniform.getValue().getAsString());
                    }

                    // For example, a GL_FLOAT_VEC3 value [1, 0.5, 0] becomes a Vec3Uniform of
                    // those three floats, and matrix types copy 9 or 16 array elements in order.
                    switch (rawUniform.get("type").getAsInt()) {
                        case GLES20.GL_FLOAT:
                            //parse a single float
                            value = new FloatUniform(rawUniformValue.getAsFloat());
                            break;
                        case GLES20.GL_FLOAT_VEC2:{
                            JsonArray array = rawUniformValue.getAsJsonArray();
                            value = new Vec2Uniform(new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat()});
                        }
                            break;
                        case GLES20.GL_FLOAT_VEC3:{
                            JsonArray array = rawUniformValue.getAsJsonArray();
                            value = new Vec3Uniform(new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()});
                        }
                            break;
                        case GLES20.GL_FLOAT_VEC4:{
                            JsonArray array = rawUniformValue.getAsJsonArray();
                            value = new Vec4Uniform(new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat()});
                        }
                            break;
                        case GLES20.GL_FLOAT_MAT3:{
                            JsonArray array = rawUniformValue.getAsJsonArray();
                            float[] matRaw = new float[9];
                            for(int i = 0; i < matRaw.length; i++){
                                matRaw[i] = array.get(i).getAsFloat();
                            }
                            value = new Mat3Uniform(matRaw);
                        }
                            break;
                        case GLES20.GL_FLOAT_MAT4:{
                            JsonArray array = rawUniformValue.getAsJsonArray();
                            float[] matRaw = new float[16];
                            for(int i = 0; i < matRaw.length; i++){
                                matRaw[i] = array.get(i).getAsFloat();
                            }
                            value = new Mat4Uniform(matRaw);
                        }
                            break;
                        case GLES20.GL_SAMPLER_2D:
                            // Sampler values are texture ids; an id with no GL texture, such as a
                            // skipped external one, binds texture name 0.
                            if (textureIds.containsKey(rawUniformValue.getAsString())) {
                                value = new Texture2dUniform(textureIds.get(rawUniformValue.getAsString()));
                            } else {
                                value = new Texture2dUniform(0);
                            }
                            break;
                        case GLES20.GL_SAMPLER_CUBE:
                            if (textureIds.containsKey(rawUniformValue.getAsString())) {
                                value = new TextureCubeUniform(textureIds.get(rawUniformValue.getAsString()));
                            } else {
                                value = new TextureCubeUniform(0);
                            }
                            break;
                        case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
                            if (textureIds.containsKey(rawUniformValue.getAsString())) {
                                value = new ExternalTextureUniform(textureIds.get(rawUniformValue.getAsString()));
                            } else {
                                value = new ExternalTextureUniform(0);
                            }
                            break;
                        // Other uniform types leave value null, so the binding carries neither a
                        // semantic nor a value.
                        default:
                            break;
                    }
                }
                uniformNames[uniformIndex] = uniform.getKey();
                uniformBindings[uniformIndex] = new UniformBinding(semantic, value, source);
                uniformIndex += 1;
            }

            //get the shader positions of the uniforms
            program.uniformLocations = new int[uniformNames.length];
            for (int i = 0; i < uniformNames.length; i++) {
                program.uniformLocations[i] = GLES20.glGetUniformLocation(program.programId, uniformNames[i]);
            }

            //parse the gl states for this material
            int[] enabledStates = null;
            GlStateCommand[] stateCommands = null;
            // "enable" lists GL capability constants, and "functions" maps a state function name
            // to its argument array; either can be absent, leaving its array null.
            if (technique.getAsJsonObject("passes").getAsJsonObject("defaultPass").has("states")) {
                JsonObject rawStates = technique.getAsJsonObject("passes").getAsJsonObject("defaultPass").getAsJsonObject("states");
                if(rawStates.has("enable")){
                    enabledStates = new int[rawStates.getAsJsonArray("enable").size()];
                    for(int i = 0; i < enabledStates.length; i++){
                        enabledStates[i] = rawStates.getAsJsonArray("enable").get(i).getAsInt();
                    }
                }
                if(rawStates.has("functions")){
                    JsonObject rawFunctions = rawStates.getAsJsonObject("functions");
                    stateCommands = new GlStateCommand[rawFunctions.entrySet().size()];
                    int stateCommandIndex = 0;
                    for(Map.Entry<String, JsonElement> stateCommand : rawFunctions.entrySet()){
                        JsonArray arguments = stateCommand.getValue().getAsJsonArray();
                        GlStateCommand command = null;
                        switch(stateCommand.getKey()){
                            case "blendColor":
                                command = new BlendColorState(arguments.get(0).getAsFloat(), arguments.get(1).getAsFloat(),
                                                                arguments.get(2).getAsFloat(), arguments.get(3).getAsFloat());
                                break;
                            case "blendEquationSeparate":
                                command =  new BlendEquationState(arguments.get(0).getAsInt(), arguments.get(1).getAsInt());
                                break;
                            case "blendFuncSeparate":
                                command = new BlendFuncState(arguments.get(0).getAsInt(), arguments.get(1).getAsInt(), arguments.get(2).getAsInt(), arguments.get(3).getAsInt());
                                break;
                            case "colorMask":
                                command = new ColorMaskState(arguments.get(0).getAsBoolean(), arguments.get(1).getAsBoolean(), arguments.get(2).getAsBoolean(), arguments.get(3).getAsBoolean());
                                break;
                            case "cullFace":
                                command = new CullFaceState(arguments.get(0).getAsInt());
                                break;
                            case "depthFunc":
                                command = new DepthFuncState(arguments.get(0).getAsInt());
                                break;
                            case "depthMask":
                                command = new DepthMaskState(arguments.get(0).getAsBoolean());
                                break;
                            case "depthRange":
                                command = new DepthRangeState(arguments.get(0).getAsFloat(), arguments.get(1).getAsFloat());
                                break;
                            case "frontFace":
                                command = new FrontFaceState(arguments.get(0).getAsInt());
                                break;
                            case "lineWidth":
                                command = new LineWidthState(arguments.get(0).getAsFloat());
                                break;
                            case "polygonOffset":
                                command = new PolygonOffsetState(arguments.get(0).getAsFloat(), arguments.get(1).getAsFloat());
                                break;
                            case "scissor":
                                command = new ScissorState(arguments.get(0).getAsInt(), arguments.get(1).getAsInt(), arguments.get(2).getAsInt(), arguments.get(3).getAsInt());
                                break;
                            default:
                                break;
                        }
                        // Commands keep the JSON order of "functions"; an unrecognised function
                        // name leaves a null slot at its index.
                        stateCommands[stateCommandIndex] = command;
                        stateCommandIndex += 1;
                    }
                }
            }

            // Built from parallel arrays: attribute bindings match program.attributeLocations and
            // uniform bindings match program.uniformLocations by index.
            Primitive material = new Primitive(entry.getKey(), program, uniformBindings, attributeBindings, enabledStates, stateCommands);
            materials.put(entry.getKey(), material);
        }
    }

    /**
     * Runs after loadMaterials and before linkNodes, which resolves these meshes by id.
     */
    private void loadMeshes(JsonElement json, JsonDeserializationContext context){
        JsonObject rawMeshes = json.getAsJsonObject().getAsJsonObject("meshes");

        for (Map.Entry<String, JsonElement> entry : rawMeshes.entrySet()) {
            Mesh mesh = context.deserialize(entry.getValue(), Mesh.class);
            meshes.put(entry.getKey(), mesh);
        }
    }

    /**
     * Ignores typeOfT and always returns the SceneGraph built by parseDocument.
     */
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDocument(json, context);
    }
}
