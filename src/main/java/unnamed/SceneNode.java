/*
 * A node of a scene tree that holds a local transform and caches its world matrix and the inverse.
 * It draws its meshes before recursing into its children. updateTransform must run before draw and
 * updateBehaviors, since draw reads worldMatrix and behaviors read inverseWorldMatrix. For each
 * draw call, draw binds the material program, enables its caps, applies its states, uploads
 * uniforms, feeds vertex attributes and issues an indexed draw. It then disables the caps and
 * unbinds the textures it bound. updateBehaviors runs a node's behavior only when the node has
 * both a behavior and bounds.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class SceneNode
{

    private String name;

    /**
     * Transform relative to the parent, combined as parent × local in updateTransform.
     */
    public float[] localMatrix;
    public float[] worldMatrix;
    /**
     * Recomputed together with worldMatrix; NodeBehavior maps the view ray into local space with
     * it.
     */
    public float[] inverseWorldMatrix;

    /**
     * May be null for a leaf; every traversal checks for that.
     */
    public SceneNode[] children;

    public Mesh[] meshes;

    /**
     * Box for behavior hit tests; without it, updateBehaviors skips the behavior.
     */
    RayBoxIntersector bounds;
    public NodeBehavior behavior;

    /**
     * Hides only this node's meshes; its children are drawn regardless.
     */
    public boolean visible;

    public SceneNode(String name, float[] localMatrix) {
        this.name = name;
        this.localMatrix = localMatrix;
        this.worldMatrix = new float[16];
        this.inverseWorldMatrix = new float[16];
        this.visible = true;
    }

    /**
     * Updates the children from this node's existing worldMatrix without recomputing it, so that
     * matrix must already be current.
     */
    public final void propagateTransform() {
        if (children != null) {
            for (SceneNode child : children) {
                child.updateTransform(worldMatrix);
            }
        }
    }

    public final void updateTransform(float[] parentModelMatrix) {
        // Android matrices are column-major, so parent × local applies the local transform first;
        // with an identity parent, worldMatrix equals localMatrix.
        Matrix.multiplyMM(this.worldMatrix, 0, parentModelMatrix, 0, this.localMatrix, 0);
        Matrix.invertM(this.inverseWorldMatrix, 0, this.worldMatrix, 0);

        // Recurses depth first, and each child receives this freshly computed worldMatrix.
        if (children != null) {
            for (SceneNode child : children) {
                child.updateTransform(this.worldMatrix);
            }
        }
    }

    /**
     * The three matrices are passed unchanged to every descendant.
     */
    public final void draw(float[] viewMatrix, float[] projectionMatrix, float[] viewProjectionMatrix) {

        if (meshes != null && visible) {

            for (Mesh mesh : meshes) {

                // All meshes of this node share the node's world matrix.
                float[] modelMatrix = this.worldMatrix;

                for (DrawCall call : mesh.parts) {

                    if (call.material != null) {

                        Primitive material = call.material;

                        // programId must already hold a linked program, since ShaderProgram starts
                        // it at -1.
                        GLES20.glUseProgram(material.program.programId);

                        // Each cap is enabled here and disabled again after the draw.
                        if (material.caps != null) {
                            for (int cap : material.caps) {
                                GLES20.glEnable(cap);
                            }
                        }

                        if (material.states != null) {
                            // States are applied in array order, and nothing resets them after the
                            // draw.
                            for (GlStateCommand state : material.states) {
                                state.apply();
                            }
                        }

                        int uniformIndex = 0;
                        // uniformLocations runs parallel to material.bindings; uniformIndex is the
                        // shared index.
                        for (UniformBinding binding : material.bindings) {
                            int location = material.program.uniformLocations[uniformIndex++];
                            if (binding.semantic < 0) { // custom uniform
                                GlUniform uniform = binding.uniform;
                                // Each GL type is cast to its matching class, so a GlUniform whose
                                // type disagrees with its class throws ClassCastException; a type
                                // not listed uploads nothing.
                                switch (uniform.getGlType()) {
                                    case GLES20.GL_FLOAT:
                                        GLES20.glUniform1f(location, ((FloatUniform) uniform).value);
                                    break;
                                    case GLES20.GL_FLOAT_VEC2:
                                        GLES20.glUniform2fv(location, 1, ((Vec2Uniform) uniform).values, 0);
                                    break;
                                    case GLES20.GL_FLOAT_VEC3:
                                        GLES20.glUniform3fv(location, 1, ((Vec3Uniform) uniform).values, 0);
                                    break;
                                    case GLES20.GL_FLOAT_VEC4:
                                        GLES20.glUniform4fv(location, 1, ((Vec4Uniform) uniform).values, 0);
                                    break;
                                    case GLES20.GL_FLOAT_MAT3:
                                        GLES20.glUniformMatrix3fv(location, 1, false, ((Mat3Uniform) uniform).values, 0);
                                    break;
                                    case GLES20.GL_FLOAT_MAT4:
                                        GLES20.glUniformMatrix4fv(location, 1, false, ((Mat4Uniform) uniform).values, 0);
                                    break;
                                    case GLES20.GL_TEXTURE_2D:
                                        // Units are handed out in order of appearance: for
                                        // example, a 2D texture followed by a cube map gets units
                                        // 0 and 1.
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + material.boundTextures.size());
                                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ((Texture2dUniform) uniform).textureId);
                                        // The sampler uniform receives the unit number, not the
                                        // texture id.
                                        GLES20.glUniform1i(location, material.boundTextures.size());
                                        // Records the target so the cleanup loop unbinds that
                                        // target on this unit; the list size is the next free
                                        // unit.
                                        material.boundTextures.add(GLES20.GL_TEXTURE_2D);
                                    break;
                                    case GLES20.GL_TEXTURE_CUBE_MAP:
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + material.boundTextures.size());
                                        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, ((TextureCubeUniform) uniform).textureId);
                                        GLES20.glUniform1i(location, material.boundTextures.size());
                                        material.boundTextures.add(GLES20.GL_TEXTURE_CUBE_MAP);
                                    break;
                                    case GLES11Ext.GL_TEXTURE_EXTERNAL_OES:
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + material.boundTextures.size());
                                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ((ExternalTextureUniform) uniform).textureId);
                                        GLES20.glUniform1i(location, material.boundTextures.size());
                                        material.boundTextures.add(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                                    break;
                                }
                            } else { // pre-defined uniform
                                switch (binding.semantic) {
                                    // Semantic 1005 uploads view × world of binding.node when one is
                                    // set, otherwise view × this node's world.
                                    case 1005:
                                        if (binding.node != null) {
                                            Matrix.multiplyMM(material.scratchMatrix, 0, viewMatrix, 0, binding.node.worldMatrix, 0);
                                        } else {
                                            Matrix.multiplyMM(material.scratchMatrix, 0, viewMatrix, 0, modelMatrix, 0);
                                        }
                                        // scratchMatrix is overwritten for each such binding, so
                                        // only its latest product matters.
                                        GLES20.glUniformMatrix4fv(location, 1, false, material.scratchMatrix, 0);
                                    break;
                                    // Semantics 1003, 1004 and 1008 upload view, projection and
                                    // view-projection; any other non-negative semantic uploads
                                    // nothing.
                                    case 1003:
                                        GLES20.glUniformMatrix4fv(location, 1, false, viewMatrix, 0);
                                    break;
                                    case 1004:
                                        GLES20.glUniformMatrix4fv(location, 1, false, projectionMatrix, 0);
                                    break;
                                    case 1008:
                                        GLES20.glUniformMatrix4fv(location, 1, false, viewProjectionMatrix, 0);
                                    break;
                                }
                            }
                        }

                    }

                    // Slot a feeds attribute location a, matching the order of material.attributes
                    // used by MeshDeserializer.
                    for (int a = 0; a < call.vertexBuffers.length; a++) {
                        Accessor accessor = call.vertexBuffers[a];
                        // A null slot, for an attribute of unknown semantic, feeds nothing.
                        if (accessor == null) continue;
                        int location = call.material.program.attributeLocations[a];

                        // The buffer must be bound before glVertexAttribPointer, whose last
                        // argument is then a byte offset into it.
                        GLES20.glBindBuffer(accessor.target, accessor.buffer);
                        // The component count is the stride divided by four bytes, which requires
                        // tightly packed floats: a stride of 12 gives 3 components.
                        GLES20.glVertexAttribPointer(location,
                                accessor.stride / Float.BYTES,
                                accessor.componentType,
                                false,
                                accessor.stride,
                                accessor.offset);
                        GLES20.glEnableVertexAttribArray(location);
                    }

                    Accessor indexBuffer = call.indexBuffer;
                    // glDrawElements then reads count indices of componentType, starting offset
                    // bytes into the bound index buffer.
                    GLES20.glBindBuffer(indexBuffer.target, indexBuffer.buffer);
                    GLES20.glDrawElements(
                            call.primitiveMode,
                            indexBuffer.count,
                            indexBuffer.componentType,
                            indexBuffer.offset);

                    // Cleanup mirrors setup: the caps are disabled, and each unit used is unbound
                    // from the target recorded for it.
                    if (call.material != null) {
                        Primitive material = call.material;

                        if (material.caps != null) {
                            for (int cap : material.caps) {
                                GLES20.glDisable(cap);
                            }
                        }

                        // Units were assigned from 0 in order, so index a is unit a.
                        for (int a = 0; a < material.boundTextures.size(); a++) {
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + a);
                            GLES20.glBindTexture(material.boundTextures.get(a), 0);
                        }

                        // Clearing resets unit numbering, so the next draw call starts again at
                        // unit 0.
                        material.boundTextures.clear();

                    }

                }

            }

        }

        // Children draw after this node's meshes, even when this node is not visible.
        if (children != null) {
            for (SceneNode child : children) {
                child.draw(viewMatrix, projectionMatrix, viewProjectionMatrix);
            }
        }

    }

    /**
     * Depth first; it uses inverseWorldMatrix from the last updateTransform, so transforms should
     * be updated first.
     */
    public final void updateBehaviors(float[] viewMatrix) {

        // Both are needed because each behavior subclass reads node.bounds in update.
        if (behavior != null && bounds != null) {
            behavior.update(viewMatrix);
        }

        if (children != null) {
            for (SceneNode child : children) {
                child.updateBehaviors(viewMatrix);
            }
        }

    }

    @Override
    public String toString() {
        return this.name;
    }

}
