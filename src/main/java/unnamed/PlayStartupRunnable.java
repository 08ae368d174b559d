/*
 * Starts playback and sets up the in-player menu for the detected projection. If starting the
 * media player fails, the error is reported and passed to onError. If isStalled is true, it queues
 * PlayGlInitRunnable on the GL thread and starts the blinker animator. It then configures the
 * buttons and picks the projection icon, plus the headlock and rotate button textures and
 * behaviors, by projection code. Last, it shows scenes[0].children[0], cancels the loading
 * animator, hides scenes[8].children[0] and resets the head tracker.
 */
package unnamed;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.PlayActivity;

public final class PlayStartupRunnable implements Runnable {

    final PlayActivity activity;

    public PlayStartupRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            PlayActivity.getMediaPlayer(activity).start();
        } catch (Exception e) {
            // Start errors are not rethrown: after reporting, onError is called with zero codes
            // and the rest of the method still runs.
            e.printStackTrace();
            PlayActivity.getTracker(activity).send(
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(PlayActivity.
                                    getErrorReporter(activity).getDescription(
                                            Thread.currentThread().getName(), e)
                            )
                            .setFatal(false)
                            .build()
            );
            activity.onError(PlayActivity.getMediaPlayer(activity), 0, 0);
        }

        // queueEvent hands PlayGlInitRunnable to the GL thread, so it runs apart from this method.
        if (PlayActivity.isStalled(activity)) {
            PlayActivity.getCardboardView(activity).queueEvent(new PlayGlInitRunnable(this));
            PlayActivity.getBlinkerAnimator(activity).start();
        }

        PlayActivity.configureButtons(activity);

        // Under scenes[1].children[0], child 0 is the headlock button, 9 and 10 are the rotate
        // buttons, and child 1 carries the projection icon; their texture uniforms are edited in
        // place.
        SceneNode headlock = PlayActivity.getMenu(activity).scenes[1].children[0].children[0];
        SceneNode rotateX = PlayActivity.getMenu(activity).scenes[1].children[0].children[9];
        SceneNode rotateY = PlayActivity.getMenu(activity).scenes[1].children[0].children[10];

        Texture2dUniform projectionIcon = (Texture2dUniform) PlayActivity.getMenu(activity).scenes[1].
                children[0].children[1].meshes[0].parts[0].material.bindings[0].uniform;
        Texture2dUniform rotateXimage = (Texture2dUniform) rotateX.meshes[0].parts[0].material.bindings[0].uniform;
        Texture2dUniform rotateYimage = (Texture2dUniform) rotateY.meshes[0].parts[0].material.bindings[0].uniform;
        Texture2dUniform headlockimage = (Texture2dUniform) headlock.meshes[0].parts[0].material.bindings[0].uniform;

        // Code 200 shows the fisheye icon, attaches the headlock behavior and disables both rotate
        // buttons by clearing their behaviors and using _disabled textures. Codes 201 and 202 show
        // the disabled headlock texture without changing headlock.behavior, and attach both rotate
        // behaviors. Any other code leaves icons and behaviors as they were.
        switch (PlayActivity.getVideoParams(activity).projectionCode) {
            case 200:
                projectionIcon.textureId = PlayActivity.getMenu(activity).getTextureId("fisheye");
                headlock.behavior = PlayActivity.getHeadlockButton(activity);
                headlockimage.textureId = PlayActivity.getMenu(activity).getTextureId("headlock");
                rotateX.behavior = null;
                rotateXimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex_disabled");
                rotateY.behavior = null;
                rotateYimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey_disabled");
                break;
            case 201:
                projectionIcon.textureId = PlayActivity.getMenu(activity).getTextureId("spherical");
                // The pi button's count is incremented once for 201 and twice for 202.
                PlayActivity.getPiButton(activity).incrementCount();
                headlockimage.textureId = PlayActivity.getMenu(activity).getTextureId("headlock_disabled");
                rotateX.behavior = PlayActivity.getRotateXButton(activity);
                rotateXimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex");
                rotateY.behavior = PlayActivity.getRotateYButton(activity);
                rotateYimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey");
                break;
            case 202:
                projectionIcon.textureId = PlayActivity.getMenu(activity).getTextureId("perspective");
                PlayActivity.getPiButton(activity).incrementCount();
                PlayActivity.getPiButton(activity).incrementCount();
                headlockimage.textureId = PlayActivity.getMenu(activity).getTextureId("headlock_disabled");
                rotateX.behavior = PlayActivity.getRotateXButton(activity);
                rotateXimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatex");
                rotateY.behavior = PlayActivity.getRotateYButton(activity);
                rotateYimage.textureId = PlayActivity.getMenu(activity).getTextureId("rotatey");
                break;
        }

        // These closing steps run on every path, including after a failed start or an unmatched
        // projection code.
        PlayActivity.getMenu(activity).scenes[0].children[0].visible = true;
        PlayActivity.getLoadingAnimator(activity).cancel();
        PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
        PlayActivity.getCardboardView(activity).resetHeadTracker();
    }
}
