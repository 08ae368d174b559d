/*
 * Gives the loaded menu scene to the renderer and reports the result to the activity's handler:
 * 24588 on success, or 24589 carrying the exception on failure.
 */
package unnamed;

import com.google.android.gms.analytics.HitBuilders;

import net.ralvomex.vr.MenuActivity;

final class LoadSceneTask implements Runnable {
    final MenuHandler handler;

    LoadSceneTask(MenuHandler menuHandler) {
        handler = menuHandler;
    }

    @Override
    public final void run() {
        try {
            MenuActivity.getRenderer(handler.activity).setScene(MenuActivity.getMenuScene(handler.activity));
            // MenuHandler answers 24588 by configuring the buttons and starting the bucket
            // loaders, so the message is sent only after setScene has returned.
            MenuActivity.getHandler(handler.activity).sendMessage(MenuActivity.getHandler(handler.activity).obtainMessage(24588));
        } catch (Exception e) {
            MenuActivity.getHandler(handler.activity).sendMessage(MenuActivity.getHandler(handler.activity).obtainMessage(24589, e));
            e.printStackTrace();
            // The failure is also sent to the analytics tracker as a non-fatal hit, described from
            // the thread name and the exception.
            MenuActivity.getTracker(handler.activity).send(new HitBuilders.ExceptionBuilder().setDescription(MenuActivity.getExceptionParser(handler.activity).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }
    }
}
