/*
 * When run, sets the renderer's frameDirty flag; MenuHandler queues it on the view for message
 * 334027402.
 */
package unnamed;

import net.ralvomex.vr.MenuActivity;

final class MarkReadyTask implements Runnable {
    final MenuHandler handler;

    MarkReadyTask(MenuHandler menuHandler) {
        handler = menuHandler;
    }

    @Override
    public final void run() {
        MenuActivity.getRenderer(handler.activity).frameDirty = true;
    }
}
