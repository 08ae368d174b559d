/*
 * Loads a glTF-style JSON scene from a content Uri on its own thread and reports back through a
 * handler. The constructor builds one Gson instance whose custom deserializers share the loader's
 * maps, so maps filled by one deserializer are read by the others during the same parse. run reads
 * the text and parses it between setUp and tearDown of the GL thread base. It stores the result in
 * scene and sends 334981, or sends 334982 with the exception.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public final class SceneLoader extends GlThread implements Runnable {
    private Context context;
    private Uri uri;
    private HashMap<String, BufferView> bufferViews;
    private HashMap<String, Accessor> accessors;
    private HashMap<String, ShaderProgram> shaderPrograms;
    private HashMap<String, Integer> textureIds;
    private HashMap<String, Primitive> materials;
    private HashMap<String, Mesh> meshes;
    private HashMap<String, SceneNode> nodes;
    private Gson gson;
    private Handler handler;
    /**
     * Written on the loader thread before 334981 is sent; MenuHandler reads it only after
     * receiving that message.
     */
    public SceneGraph scene;

    public SceneLoader(Uri uri, Context context, EGLContext eglContext, Handler handler) {
        super(eglContext);
        this.uri = uri;
        this.context = context;
        this.handler = handler;
        bufferViews = new HashMap<>();
        accessors = new HashMap<>();
        shaderPrograms = new HashMap<>();
        textureIds = new HashMap<>();
        materials = new HashMap<>();
        meshes = new HashMap<>();
        nodes = new HashMap<>();
        GsonBuilder builder = new GsonBuilder();
        GltfDeserializer sceneGraphAdapter = new GltfDeserializer(context, bufferViews, accessors, shaderPrograms, textureIds, materials, meshes, nodes);
        builder.registerTypeAdapter(Accessor.class, new AccessorDeserializer(bufferViews));
        builder.registerTypeAdapter(Mesh.class, new MeshDeserializer(accessors, materials));
        builder.registerTypeAdapter(SceneNode.class, new NodeDeserializer());
        builder.registerTypeAdapter(SceneGraph.class, sceneGraphAdapter);
        builder.registerTypeAdapter(Matrix4.class, new CameraDeserializer());
        gson = builder.create();
    }

    @Override
    public final void run() {
        try {
            String json = StreamUtils.read(context.getContentResolver().openInputStream(uri), "UTF-8");
            // setUp comes after the file is read, so a read failure never reaches GL setup and
            // only 334982 is sent.
            setUp();
            // Parsing runs inside the GlThread setUp/tearDown pair, also when it fails.
            try {
                scene = gson.fromJson(json, SceneGraph.class);
            } finally {
                tearDown();
            }
            // With a null handler both outcomes pass silently, and scene stays null after a
            // failure.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(334981));
            }
        } catch (Exception e) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(334982, e));
            }
        }
    }
}
