/*
 * Scrolls the thumbnail grid by using up the activity's remaining scrollOffset a little on each
 * animator tick. Each tick moves every node of scenes[1] down by one step and wraps it within a
 * fixed vertical band. It then works out which media row comes first and, when that row changes,
 * loads two media items into recycled slots through the thumbnail loader. Any exception is logged
 * and reported to the tracker, so it does not reach the animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.opengl.Matrix;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.MenuActivity;

public final class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final MenuActivity activity;

    public ProgressAnimationListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public ProgressAnimationListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            float delta = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            MenuActivity menuActivity = activity;
            // Once the offset is used up, each later tick does nothing, not even a redraw request.
            if (menuActivity.scrollOffset <= 0.0f) {
                return;
            }
            // The step never exceeds what remains, so scrollOffset ends at exactly 0. For example,
            // an offset of 0.5 with a tick value of 0.8 moves by 0.5.
            float step = Math.min(delta, menuActivity.scrollOffset);
            menuActivity.scrollOffset -= step;
            // Move the thumbnail nodes, wrapping them around vertically
            for (SceneNode sceneNode : menuActivity.menuScene.scenes[1].children) {
                float[] worldMatrix = sceneNode.worldMatrix;
                // Index 13 is the Y translation of the column-major matrix. Adding 5 keeps the
                // dividend positive before the %, and subtracting 1.6666666 maps Y into
                // [-1.6666666, 1.6666666). For example, Y -1.6 with step 0.1 gives (3.3 %
                // 3.3333333) - 1.6666666 = 1.6333334, so the node wraps to the top.
                worldMatrix[13] = (((worldMatrix[13] - step) + 5.0f) % 3.3333333f) - 1.6666666f;
                // The inverse is computed again from the edited matrix so the two stay consistent
                // before propagateTransform runs.
                Matrix.invertM(sceneNode.inverseWorldMatrix, 0, worldMatrix, 0);
                sceneNode.propagateTransform();
            }
            // Rows are 0.666666 apart and hold two items each, so the first item is twice the
            // number of whole rows left. For example, an offset of 1.5 gives (int)2.25 = 2 rows,
            // which is item 4.
            int firstItem = ((int) (menuActivity.scrollOffset / 0.666666f)) * 2;
            if (firstItem != menuActivity.currentThumb) {
                menuActivity.currentThumb = firstItem;
                // Below 2, the positions currentThumb-2 and currentThumb-1 would be negative, so
                // nothing is loaded.
                if (menuActivity.currentThumb >= 2) {
                    // Load the next two media items into the recycled thumbnail slots
                    int firstSlot = (menuActivity.currentThumb + 8) % 10;
                    // Ten nodes are reused in a ring. currentThumb 4 gives slots (4+8)%10 = 2 and
                    // (4+9)%10 = 3, which receive items 2 and 3.
                    int secondSlot = (menuActivity.currentThumb + 9) % 10;
                    SceneNode[] thumbNodes = menuActivity.menuScene.scenes[1].children;
                    // The slots keep their existing texture ids, so the loader writes the new
                    // thumbnails into textures the nodes already bind.
                    int firstTexture = ((Texture2dUniform) thumbNodes[firstSlot].meshes[0].parts[0].material.bindings[0].uniform).textureId;
                    int secondTexture = ((Texture2dUniform) thumbNodes[secondSlot].meshes[0].parts[0].material.bindings[0].uniform).textureId;
                    menuActivity.mediaSource.moveToPosition(menuActivity.currentThumb - 2);
                    // thumbUris runs parallel to the node slots and holds the Uri of the item
                    // loaded at each slot index.
                    menuActivity.thumbUris[firstSlot] = menuActivity.mediaSource.getUri();
                    menuActivity.thumbLoader.enqueue(menuActivity.mediaSource.getThumbnailPath(), firstTexture, menuActivity.mediaSource.getPath());
                    menuActivity.mediaSource.moveToPosition(menuActivity.currentThumb - 1);
                    menuActivity.thumbUris[secondSlot] = menuActivity.mediaSource.getUri();
                    menuActivity.thumbLoader.enqueue(menuActivity.mediaSource.getThumbnailPath(), secondTexture, menuActivity.mediaSource.getPath());
                    menuActivity.menuScene.scenes[1].children[secondSlot].visible = true;
                    menuActivity.menuScene.scenes[1].children[secondSlot].children[0].visible = true;
                    // A new loader thread starts after both requests are queued, once for each row
                    // change.
                    new Thread(menuActivity.thumbLoader).start();
                }
            }
            // A redraw is requested on every tick that moved the nodes.
            menuActivity.renderer.frameDirty = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is sent as a non-fatal tracker hit, and the animator continues without
            // seeing the exception.
            MenuActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder().setDescription(MenuActivity.getExceptionParser(activity).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }
}
