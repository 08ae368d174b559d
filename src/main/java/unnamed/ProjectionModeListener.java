/*
 * Cycles a gaze button through three video projection modes by its behavior count modulo 3. Each
 * step sends code 200, 201 or 202 to the video parameters and updates the button's own icon. The
 * same step enables or disables three sibling buttons in menu scene 1. The head button is active
 * only in mode 0, and the two rotate buttons only in modes 1 and 2. Each disabled button loses its
 * behavior and shows a texture whose name ends in _disabled.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.Matrix;

import net.ralvomex.vr.PlayActivity;

public final class ProjectionModeListener implements AnimationListener {
    final PlayActivity activity;

    public ProjectionModeListener(final PlayActivity playActivity) {
        activity = playActivity;
    }

    public ProjectionModeListener(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void onLeave() {
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
    }

    @Override
    public final void onEnter(final SceneNode node) {
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = true;
    }

    @Override
    public final void onFinish(final SceneNode node, final float[] angles) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0F);

        // The three buttons are fixed children 0, 9 and 10 of scenes[1].children[0]. All four
        // texture casts run before the switch, so a binding of another type throws before any
        // state changes.
        final SceneNode headButton = PlayActivity.getMenu(activity).scenes[1].children[0].children[0];
        final SceneNode rotXButton = PlayActivity.getMenu(activity).scenes[1].children[0].children[9];
        final SceneNode rotYButton = PlayActivity.getMenu(activity).scenes[1].children[0].children[10];
        final Texture2dUniform headlockTex = (Texture2dUniform) headButton.meshes[0].parts[0].material.bindings[0].uniform;
        final Texture2dUniform rotateXTex = (Texture2dUniform) rotXButton.meshes[0].parts[0].material.bindings[0].uniform;
        final Texture2dUniform rotateYTex = (Texture2dUniform) rotYButton.meshes[0].parts[0].material.bindings[0].uniform;
        final Texture2dUniform selfTex = (Texture2dUniform) node.meshes[0].parts[0].material.bindings[0].uniform;
        // Cycle through fisheye, spherical and perspective projections
        switch (node.behavior.getCount() % 3) {
            case 0:
                selfTex.textureId = PlayActivity.getMenu(activity).getTextureId("fisheye");
                PlayActivity.getVideoParams(activity).setProjectionCode(200);
                headButton.behavior = PlayActivity.getHeadlockButton(activity);
                headlockTex.textureId = PlayActivity.getMenu(activity).getTextureId("headlock");
                rotXButton.behavior = null;
                rotateXTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex_disabled");
                rotYButton.behavior = null;
                rotateYTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey_disabled");
                // Only mode 0 resets the renderer's view matrix to identity, discarding whatever
                // it held from modes 1 and 2.
                Matrix.setIdentityM(PlayActivity.getRenderer(activity).viewMatrix, 0);
                break;
            case 1:
                // When setZoom(false, ...) returns true, the head button's count is advanced.
                // HeadTrackingToggleListener picks zoom and texture from that count's parity, so
                // this flips the state its next press selects. The increment has to come before
                // the next line sets that behavior to null.
                if (PlayActivity.getRenderer(activity).setZoom(false, PlayActivity.getFov(activity))) {
                    headButton.behavior.incrementCount();
                }
                headButton.behavior = null;
                headlockTex.textureId = PlayActivity.getMenu(activity).getTextureId("headlock_disabled");
                rotXButton.behavior = PlayActivity.getRotateXButton(activity);
                rotateXTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex");
                rotYButton.behavior = PlayActivity.getRotateYButton(activity);
                rotateYTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey");
                selfTex.textureId = PlayActivity.getMenu(activity).getTextureId("spherical");
                PlayActivity.getVideoParams(activity).setProjectionCode(201);
                break;
            // Mode 2 repeats the button setup of mode 1 without the zoom check. Like mode 1, it
            // leaves the view matrix untouched.
            case 2:
                headButton.behavior = null;
                headlockTex.textureId = PlayActivity.getMenu(activity).getTextureId("headlock_disabled");
                rotXButton.behavior = PlayActivity.getRotateXButton(activity);
                rotateXTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex");
                rotYButton.behavior = PlayActivity.getRotateYButton(activity);
                rotateYTex.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey");
                selfTex.textureId = PlayActivity.getMenu(activity).getTextureId("perspective");
                PlayActivity.getVideoParams(activity).setProjectionCode(202);
                break;
        }
    }
}
