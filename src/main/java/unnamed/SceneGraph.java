/*
 * Holds a deserialized scene: an array of node lists, camera matrices, and name lookups for nodes,
 * materials and texture ids supplied by the caller. currentIndex chooses the list that
 * updateBehaviors and drawCurrent work on, while drawScene draws any list given its index.
 * initIdentityMatrices gives every root node of every list an identity parent transform.
 */
package unnamed;

import android.opengl.Matrix;

import java.util.HashMap;

public class SceneGraph {
    public NodeArray[] scenes;
    public Matrix4[] cameras;
    /**
     * The default is 0, and the value is not range-checked, so an index at or past scenes.length
     * throws in currentScene.
     */
    public int currentIndex = 0;
    private HashMap<String, SceneNode> nodesByName;
    private HashMap<String, Primitive> materialsByName;
    private HashMap<String, Integer> textureIdsByName;

    public SceneGraph(int scenesLength, HashMap<String, SceneNode> nodesByName, HashMap<String, Primitive> materialsByName, HashMap<String, Integer> textureIdsByName) {
        // Only the array is allocated here. Its entries stay null until they are filled, and every
        // loop in this class dereferences them.
        scenes = new NodeArray[scenesLength];
        this.nodesByName = nodesByName;
        this.materialsByName = materialsByName;
        this.textureIdsByName = textureIdsByName;
    }

    private NodeArray currentScene() {
        return scenes[currentIndex];
    }

    public final int getTextureId(String key) {
        // Unboxing the map result throws NullPointerException when the key is unknown.
        return textureIdsByName.get(key);
    }

    public final void initIdentityMatrices() {
        for (int i = 0; i < scenes.length; i++) {
            for (SceneNode node : scenes[i].children) {
                // Each node gets a fresh identity array, so no two nodes share one matrix object.
                float[] identity = new float[16];
                Matrix.setIdentityM(identity, 0);
                node.updateTransform(identity);
            }
        }
    }

    public final void drawScene(int sceneId, float[] viewMatrix, float[] projectionMatrix, float[] viewProjectionMatrix) {
        for (SceneNode node : scenes[sceneId].children) {
            node.draw(viewMatrix, projectionMatrix, viewProjectionMatrix);
        }
    }

    public final void updateBehaviors(float[] viewMatrix) {
        for (SceneNode node : currentScene().children) {
            node.updateBehaviors(viewMatrix);
        }
    }

    public final void drawCurrent(float[] viewMatrix, float[] projectionMatrix, float[] viewProjectionMatrix) {
        for (SceneNode node : currentScene().children) {
            node.draw(viewMatrix, projectionMatrix, viewProjectionMatrix);
        }
    }
}
