/*
 * Dispatches messages by their what code to set up and drive video playback. Code 120 attaches the
 * player to the renderer surface and creates the scene and text loaders from the EGLContext in
 * obj. Code 334981 then takes the loaded scene as the menu, hides overlays, builds the two eye
 * projections, binds the video texture and loads the video. Codes 334982, 3983 and 295721 report
 * the Exception in obj to the tracker. Codes 295720 and 3982 run analysis passes through
 * PulseStartTask and PulseStepTask, and 2038 refreshes progress and requests a render.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.PlayActivity;

public final class PlaybackHandler extends Handler {
    final PlayActivity activity;

    public PlaybackHandler(final PlayActivity playActivity) {
        super();
        activity = playActivity;
    }

    public PlaybackHandler(final PlayActivity playActivity, final byte unused) {
        this(playActivity);
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            // message.obj must be an EGLContext; the same context object is handed to both
            // loaders.
            case 120:
                // Attach the video output to the renderer surface and start the loaders
                try {
                    PlayActivity.getMediaPlayer(activity).setSurface(PlayActivity.getRenderer(activity).surface);
                } catch (final Exception e) {
                    // A surface failure is reported as non-fatal and finishes the activity, and
                    // the loaders are not started for it.
                    e.printStackTrace();
                    PlayActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                            .setDescription(PlayActivity.getErrorReporter(activity).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    activity.finish();
                    break;
                }
                // The scene source is the raw resource named main in this package, addressed as an
                // android.resource URI.
                final Uri uri = Uri.parse("android.resource://net.ralvomex.vr/raw/main");
                PlayActivity.setSceneLoader(activity, new SceneLoader(uri, activity.getApplicationContext(), (EGLContext) message.obj, PlayActivity.getHandler(activity)));
                // The scene loader runs on its own thread named glTFLoaderThread, so loading does
                // not block this handler's thread. Case 334981 reads its scene back later through
                // getSceneLoader.
                new Thread(PlayActivity.getSceneLoader(activity), "glTFLoaderThread").start();
                // The static texture size is assigned before the text thread object is built, so
                // the value is already in place for it.
                TextTextureThread.textureSize = 512;
                PlayActivity.setTextLoader(activity, new TextTextureThread((EGLContext) message.obj, PlayActivity.getLock(activity), PlayActivity.getHandler(activity)));
                break;
            // This case reads the scene loader created in case 120, so it depends on that case
            // having run first. The loaded scene becomes the menu that every gaze listener and
            // this handler index into.
            case 334981:
                // Scene loaded: hide overlays and bind the video texture to the screens
                PlayActivity.setMenu(activity, PlayActivity.getSceneLoader(activity).scene);
                // Each overlay starts hidden. Children 0, 1 and 2 of scene 8 are the nodes that
                // the gaze buttons, the highlight listeners and TrackerResetHideTask later show
                // and hide.
                PlayActivity.getMenu(activity).scenes[1].children[1].visible = false;
                PlayActivity.getMenu(activity).scenes[0].children[0].children[0].visible = false;
                PlayActivity.getMenu(activity).scenes[0].children[2].visible = false;
                PlayActivity.getMenu(activity).scenes[0].children[0].visible = false;
                PlayActivity.getMenu(activity).scenes[8].children[0].visible = false;
                PlayActivity.getMenu(activity).scenes[8].children[1].visible = false;
                PlayActivity.getMenu(activity).scenes[8].children[2].visible = false;
                final SurfaceRenderer renderer = PlayActivity.getRenderer(activity);
                // The renderer holds the same scene object that getMenu returns, so visibility
                // flags set by listeners reach the renderer without any copy.
                renderer.scene = PlayActivity.getMenu(activity);
                // Camera 0 projects the video with 1.0F and camera 1 the menu with 8.0F. Each gets
                // the current aspect ratio at once.
                renderer.videoProjection = new EyeProjection((PerspectiveMatrix) renderer.scene.cameras[0], 1.0F);
                renderer.videoProjection.setAspect(renderer.aspectRatio);
                renderer.menuProjection = new EyeProjection((PerspectiveMatrix) renderer.scene.cameras[1], 8.0F);
                renderer.menuProjection.setAspect(renderer.aspectRatio);
                // A single uniform wraps the renderer's texture id and is placed in scenes 2
                // through 7, so all six screen meshes sample the same video texture.
                final ExternalTextureUniform externalUniform = new ExternalTextureUniform(renderer.textureId);
                renderer.scene.scenes[2].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                renderer.scene.scenes[3].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                renderer.scene.scenes[4].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                renderer.scene.scenes[5].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                renderer.scene.scenes[6].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                renderer.scene.scenes[7].children[0].meshes[0].parts[0].material.bindings[0].uniform = externalUniform;
                // Calling the change handler directly for these two keys applies their stored
                // values now that the menu scene is set.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                activity.onSharedPreferenceChanged(prefs, "pref_key_playback_menu_location");
                activity.onSharedPreferenceChanged(prefs, "pref_key_look_dist");
                // The video is loaded last, after the scene, the projections and the texture
                // bindings are in place.
                PlayActivity.loadVideo(activity);
                break;
            case 334982: {
                // On a scene load failure, obj is cast to Exception, reported as non-fatal, and
                // the activity finishes. This is the same outcome as a surface failure in case
                // 120.
                final Exception error = (Exception) message.obj;
                error.printStackTrace();
                PlayActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(PlayActivity.getErrorReporter(activity).getDescription(Thread.currentThread().getName(), error))
                        .setFatal(false)
                        .build());
                activity.finish();
                break;
            }
            case 2038:
                // Update the progress bar and redraw
                if (PlayActivity.getMenu(activity).currentIndex == 1) {
                    ((FloatUniform) PlayActivity.getMenu(activity).scenes[1].children[0].children[8].meshes[0].parts[0].material.bindings[0].uniform).value = (float) PlayActivity.getMediaPlayer(activity).getCurrentPosition() / PlayActivity.getMediaPlayer(activity).getDuration();
                }
                // A render is requested whether or not the progress value was written.
                PlayActivity.getCardboardView(activity).requestRender();
                break;
            case 295720:
                try {
                    // Readiness needs both totals at 5 or more. For example, totalA 7 with totalB
                    // 4 leaves the blinker running.
                    final ViewpointAnalyzer analyzer = PlayActivity.getRenderer(activity).analyzer;
                    final boolean ready = analyzer.totalA >= 5 && analyzer.totalB >= 5;
                    if (ready) {
                        PlayActivity.getBlinkerAnimator(activity).cancel();
                    }
                    // Schedule the next analysis step while playback is running
                    if (!PlayActivity.getRenderer(activity).isAnalysisReady() && PlayActivity.getMediaPlayer(activity).isPlaying()) {
                        // arg1 is kept as the mode. With 101, the PulseAlternateTask queued on the
                        // GL thread starts the 103 pass; with 103, it starts the 101 pass. No step
                        // is posted once analysis is ready or the player is not playing.
                        PlayActivity.getHandler(activity).postDelayed(new PulseStepTask(this, message.arg1), 500L);
                        break;
                    } else {
                        break;
                    }
                } catch (final IllegalStateException e) {
                    // MediaPlayer.isPlaying throws IllegalStateException when the player is in an
                    // invalid state. Catching it stops the blinker and reports the error, with no
                    // reschedule and no finish.
                    e.printStackTrace();
                    PlayActivity.getBlinkerAnimator(activity).cancel();
                    PlayActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                            .setDescription(PlayActivity.getErrorReporter(activity).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    break;
                }
            case 3983: {
                // On an analysis failure, the stalled flag is cleared first, so a later 3982
                // message starts no pass. Then the blinker stops and the error is reported. Unlike
                // the load failures, the activity keeps running.
                PlayActivity.clearStalled(activity);
                PlayActivity.getBlinkerAnimator(activity).cancel();
                final Exception e = (Exception) message.obj;
                e.printStackTrace();
                PlayActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(PlayActivity.getErrorReporter(activity).getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
                break;
            }
            case 3982:
                // A pass starts only while the stalled flag is set. PulseStartTask runs on the GL
                // thread through queueEvent and begins with the mode 101 regions.
                if (PlayActivity.isStalled(activity)) {
                    PlayActivity.getCardboardView(activity).queueEvent(new PulseStartTask(this));
                }
                break;
            case 295721: {
                // Handled the same way as 3983: clear the stalled flag, stop the blinker and
                // report the error without finishing.
                PlayActivity.clearStalled(activity);
                PlayActivity.getBlinkerAnimator(activity).cancel();
                final Exception error = (Exception) message.obj;
                error.printStackTrace();
                PlayActivity.getTracker(activity).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(PlayActivity.getErrorReporter(activity).getDescription(Thread.currentThread().getName(), error))
                        .setFatal(false)
                        .build());
                break;
            }
            default:
                // Other codes are ignored.
                break;
        }
    }
}
