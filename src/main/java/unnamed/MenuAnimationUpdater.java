/*
 * An animator update listener that scrolls the menu's thumbnail panels by each animated delta and
 * reuses panels as the scroll passes them. It reads and writes scrollOffset and currentThumb on
 * the activity and moves every child of menuScene.scenes[1] vertically. When the current row
 * changes, it points the two wrapping slots at upcoming media items, queues their thumbnails on
 * thumbLoader and starts a thread to load them. Exceptions are printed and sent to the activity's
 * tracker as non-fatal hits instead of reaching the animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.opengl.Matrix;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.MenuActivity;

public final class MenuAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final MenuActivity activity;

    public MenuAnimationUpdater(MenuActivity activity) {
        this.activity = activity;
    }

    public MenuAnimationUpdater(MenuActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            float delta = (Float) animation.getAnimatedValue();

            // The limit is one row height of 0.666666 per two items beyond the first five, using
            // integer division. For example, 12 items give (12 - 5) / 2 = 3 and a limit of about
            // 2.0, while five or fewer items give a limit of zero or less.
            if (activity.scrollOffset >= (activity.mediaSource.getCount() - 5) / 2 * 0.666666f) {
                return;
            }

            //scroll
            delta = Math.min(delta, (activity.mediaSource.getCount() - 5) / 2 * 0.666666f - activity.scrollOffset);
            // The delta was clamped just above, so the offset lands on the limit instead of
            // passing it.
            activity.scrollOffset += delta;
            SceneNode[] thumbNodes = activity.menuScene.scenes[1].children;
            for (SceneNode panel: thumbNodes) {
                float[] matrix = panel.worldMatrix;
                // matrix[13] is the Y translation of the column-major 4x4 matrix. Adding 5 keeps
                // the operand positive for Java's remainder while y + delta stays above -5, and
                // the modulo wraps panels into a band from -1.666 to 1.666. For example, y -1.5
                // with delta 0.2 gives (3.7 % 3.333333) - 1.6666666 ≈ -1.3.
                matrix[13] = (matrix[13] + delta + 5) % 3.333333f - 1.6666666f;
                // The inverse is recomputed from the edited matrix so both stay consistent before
                // propagateTransform runs.
                Matrix.invertM(panel.inverseWorldMatrix, 0, matrix, 0);
                panel.propagateTransform();
            }

            //check whether we need to load more thumbnails
            int firstItem =  2 * (int) (activity.scrollOffset / 0.666666f);
            // Two items per row, so an offset of 1.4 gives 2 * (int) 2.1 = 4.
            if (firstItem != activity.currentThumb) {
                activity.currentThumb = firstItem;
                // Reloads only while at least seven items remain from currentThumb. The ten panels
                // form a ring, so items +6 and +7 land in slots (currentThumb + 6) % 10 and
                // (currentThumb + 7) % 10; for example, currentThumb 4 gives slots 0 and 1.
                if (activity.mediaSource.getCount() - activity.currentThumb >= 7) {
                    int firstSlot = (activity.currentThumb + 6) % 10;
                    int secondSlot = (activity.currentThumb + 7) % 10;

                    // Reuses the texture ids already bound to those two panels, so the loader
                    // draws the new thumbnails into existing textures.
                    int firstTexture = ((Texture2dUniform) thumbNodes[firstSlot].meshes[0].
                            parts[0].material.bindings[0].uniform).textureId;
                    int secondTexture = ((Texture2dUniform) thumbNodes[secondSlot].meshes[0].
                            parts[0].material.bindings[0].uniform).textureId;

                    activity.mediaSource.moveToPosition(activity.currentThumb + 6);
                    activity.thumbUris[firstSlot] = activity.mediaSource.getUri();
                    activity.thumbLoader.enqueue(activity.mediaSource.getThumbnailPath(), firstTexture, activity.mediaSource.getPath());

                    // currentThumb is always even, so this holds only when the count is exactly
                    // currentThumb + 7 (an odd count); the last row then has one item and the
                    // second slot is hidden instead of loaded.
                    if (activity.currentThumb + 7 >= activity.mediaSource.getCount()) {
                        thumbNodes[secondSlot].visible = false;
                        thumbNodes[secondSlot].children[0].visible = false;
                    } else {
                        activity.mediaSource.moveToPosition(activity.currentThumb + 7);
                        activity.thumbUris[secondSlot] = activity.mediaSource.getUri();
                        activity.thumbLoader.enqueue(activity.mediaSource.getThumbnailPath(), secondTexture, activity.mediaSource.getPath());
                    }

                    // The loader runs on a fresh thread once both requests are queued.
                    new Thread(activity.thumbLoader).start();
                }
            }

            // Requests a redraw even when only the offset moved.
            activity.renderer.frameDirty = true;
        } catch (Exception e) {
            e.printStackTrace();
            MenuActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                    .setDescription(MenuActivity.getExceptionParser(activity).getDescription(
                            Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }
}
