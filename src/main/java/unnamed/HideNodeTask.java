package unnamed;

import net.ralvomex.vr.MenuActivity;

/**
 * Hides scenes[3].children[2], the same node MenuHandler hides once the menu scene has loaded.
 */
public final class HideNodeTask implements Runnable {
    final MenuActivity activity;

    public HideNodeTask(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    @Override
    public final void run() {
        MenuActivity.getMenuScene(activity).scenes[3].children[2].visible = false;
    }
}
