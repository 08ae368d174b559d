package unnamed;

import android.content.Context;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * Loads a glTF scene from a content URI on its own thread. It reports to the handler with 334981
 * on success, or 334982 carrying the exception on failure.
 */
public final class SceneLoader extends GlThread implements Runnable {
    private Context context;
    private Uri uri;
    private HashMap<String, BufferView> sceneTextures;
    private HashMap<String, Accessor> sceneTextureRefs;
    private HashMap<String, ShaderProgram> sceneBuffers;
    private HashMap<String, Integer> sceneIndices;
    private HashMap<String, Primitive> sceneAccessors;
    private HashMap<String, Mesh> sceneMaterials;
    private HashMap<String, SceneNode> sceneNodes;
    private Gson gson;
    private Handler handler;
    public SceneGraph scene;

    public SceneLoader(Uri uri, Context context, EGLContext eglContext, Handler handler) {
        super(eglContext);
        this.uri = uri;
        this.context = context;
        this.handler = handler;
        sceneTextures = new HashMap<>();
        sceneTextureRefs = new HashMap<>();
        sceneBuffers = new HashMap<>();
        sceneIndices = new HashMap<>();
        sceneAccessors = new HashMap<>();
        sceneMaterials = new HashMap<>();
        sceneNodes = new HashMap<>();
        GsonBuilder builder = new GsonBuilder();
        // Every adapter shares these maps, so objects parsed by one adapter can be looked up by
        // name from the others.
        GltfDeserializer sceneGraphAdapter = new GltfDeserializer(context, sceneTextures, sceneTextureRefs, sceneBuffers, sceneIndices, sceneAccessors, sceneMaterials, sceneNodes);
        builder.registerTypeAdapter(Accessor.class, new AccessorDeserializer(sceneTextures));
        builder.registerTypeAdapter(Mesh.class, new MeshDeserializer(sceneTextureRefs, sceneAccessors));
        builder.registerTypeAdapter(SceneNode.class, new NodeDeserializer());
        builder.registerTypeAdapter(SceneGraph.class, sceneGraphAdapter);
        builder.registerTypeAdapter(Matrix4.class, new CameraDeserializer());
        gson = builder.create();
    }

    @Override
    public final void run() {
        try {
            // The file is read before setUp, so a missing or unreadable URI fails before any GL
            // setup.
            String json = StreamUtils.read(context.getContentResolver().openInputStream(uri), "UTF-8");
            setUp();
            // Parsing runs inside the GlThread setUp/tearDown pair, also when it fails.
            try {
                scene = gson.fromJson(json, SceneGraph.class);
            } finally {
                tearDown();
            }
            if (handler != null) {
                // scene is assigned before this message is sent, and MenuHandler reads it when the
                // message arrives.
                handler.sendMessage(handler.obtainMessage(334981));
            }
        } catch (Exception e) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(334982, e));
            }
        }
    }
}
