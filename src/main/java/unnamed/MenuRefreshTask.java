/*
 * A Runnable that calls MenuActivity.reloadBucket, so that a refresh can be posted to a queue.
 */
package unnamed;

import net.ralvomex.vr.MenuActivity;

public final class MenuRefreshTask implements Runnable {
    final MenuActivity activity;

    public MenuRefreshTask(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    @Override
    public final void run() {
        MenuActivity.reloadBucket(activity);
    }
}
