package unnamed;

import android.opengl.Matrix;

import java.util.HashMap;

/**
 * Scenes are filled in by the glTF deserializer. currentIndex must stay within 0..scenes.length-1,
 * because currentScene() indexes without a check.
 */
public class SceneGraph {
    public NodeArray[] scenes;
    public Matrix4[] models;
    public int currentIndex = 0;
    private HashMap<String, SceneNode> nodesByName;
    private HashMap<String, Primitive> texturesByName;
    private HashMap<String, Integer> indicesByName;

    public SceneGraph(int scenesLength, HashMap<String, SceneNode> nodesByName, HashMap<String, Primitive> texturesByName, HashMap<String, Integer> indicesByName) {
        scenes = new NodeArray[scenesLength];
        this.nodesByName = nodesByName;
        this.texturesByName = texturesByName;
        this.indicesByName = indicesByName;
    }

    private NodeArray currentScene() {
        return scenes[currentIndex];
    }

    /**
     * Unboxing throws NullPointerException for a name that was never put in the map.
     */
    public final int getIndex(String key) {
        return indicesByName.get(key);
    }

    public final void initIdentityMatrices() {
        for (int i = 0; i < scenes.length; i++) {
            for (SceneNode node : scenes[i].children) {
                // Each node gets a fresh array, so no two nodes receive the same matrix instance.
                float[] identity = new float[16];
                Matrix.setIdentityM(identity, 0);
                node.updateTransform(identity);
            }
        }
    }

    public final void drawScene(int sceneId, float[] projection, float[] worldMatrix, float[] normalMatrix) {
        for (SceneNode node : scenes[sceneId].children) {
            node.draw(projection, worldMatrix, normalMatrix);
        }
    }

    /**
     * Only the current scene's behaviors are updated, while drawScene can draw any scene by id.
     */
    public final void applyTransform(float[] modelMatrix) {
        for (SceneNode node : currentScene().children) {
            node.updateBehaviors(modelMatrix);
        }
    }

    public final void drawCurrent(float[] projection, float[] worldMatrix, float[] normalMatrix) {
        for (SceneNode node : currentScene().children) {
            node.draw(projection, worldMatrix, normalMatrix);
        }
    }
}
