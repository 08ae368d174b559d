/*
 * Gaze-selection handler that leads from the VR menu into the preferences screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.ralvomex.vr.MenuActivity;
import net.ralvomex.vr.PreferencesActivity;

/**
 * Shows scenes[3].children[0] while the node is gazed at. Finishing hides it again, plays a sound and
 * opens PreferencesActivity.
 */
public final class PreferencesSelectListener implements AnimationListener {
    final MenuActivity activity;

    public PreferencesSelectListener(MenuActivity menuActivity) {
        activity = menuActivity;
    }

    public PreferencesSelectListener(MenuActivity menuActivity, byte b) {
        this(menuActivity);
    }

    @Override
    public final void onLeave() {
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
    }

    @Override
    public final void onEnter(SceneNode sceneNode) {
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = true;
    }

    @Override
    public final void onFinish(SceneNode sceneNode, float[] position) {
        // Hiding the overlay here, as well as in onLeave, means it is already off when the new
        // activity starts, whether or not onLeave runs.
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
        // The intent is built from the application context but started from the activity, so the
        // preferences screen opens on top of the menu.
        Intent intent = new Intent(activity.getApplicationContext(), PreferencesActivity.class);
        activity.startActivity(intent);
    }
}
