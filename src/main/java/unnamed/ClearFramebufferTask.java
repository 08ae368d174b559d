/*
 * Clears an offscreen framebuffer held by the renderer to a translucent grey, then binds the
 * renderer's default framebuffer again. It issues GL calls, so it has to run where the GL context
 * is current.
 */
package unnamed;

import android.opengl.GLES20;

import net.ralvomex.vr.MenuActivity;

public final class ClearFramebufferTask implements Runnable {
    final MenuActivity activity;

    public ClearFramebufferTask(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    @Override
    public final void run() {
        VrRenderer renderer = MenuActivity.getRenderer(activity);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.framebuffer);
        // The 512 by 512 viewport set here is still in effect after the default framebuffer is
        // bound again.
        GLES20.glViewport(0, 0, 512, 512);
        GLES20.glClearColor(0.6f, 0.6f, 0.6f, 0.9f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Binding the default framebuffer again sends later draws back to the renderer's normal
        // target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderer.defaultFramebuffer);
    }
}
