/*
 * A gaze listener for the menu's play control. Entering a node while gaze is active selects that
 * node's video URI and shows the indicator at scenes[3].children[0]; leaving clears both.
 * Finishing launches PlayActivity with the selected URI and plays a click sound.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.ralvomex.vr.MenuActivity;
import net.ralvomex.vr.PlayActivity;

public final class MenuPlayHandler implements AnimationListener {

    final MenuActivity activity;

    public MenuPlayHandler(MenuActivity activity) {
        this.activity = activity;
    }

    public MenuPlayHandler(MenuActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public void onFinish(SceneNode node, float[] position) {
        // Launches only while gaze is active and a URI is still selected, since onLeave sets the
        // selection to null.
        if (MenuActivity.isGazeActive(activity) && MenuActivity.getSelectedVideoUri(activity) != null) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.playSoundEffect(AudioManager.FX_KEY_CLICK, 1);
            MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
            Intent intent = new Intent(activity.getApplicationContext(), PlayActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(MenuActivity.getSelectedVideoUri(activity), "video/*");
            // The renderer's headView array goes along as an extra, and the result returns to the
            // activity under request code 69.
            intent.putExtra("net.ralvomex.vr.matrix", MenuActivity.getRenderer(activity).headView);
            activity.startActivityForResult(intent, 69);
        }
    }

    @Override
    public void onEnter(SceneNode node) {
        if (MenuActivity.isGazeActive(activity)) {
            // The node's toString value is the key for its thumb URI; the indicator appears only
            // when a URI was found.
            MenuActivity.setSelectedVideoUri(activity, activity.getThumbUri(node.toString()));
            if (MenuActivity.getSelectedVideoUri(activity) != null) {
                MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = true;
            }
        }
    }

    @Override
    public void onLeave() {
        MenuActivity.setSelectedVideoUri(activity, null);
        MenuActivity.getMenuScene(activity).scenes[3].children[0].visible = false;
    }
}
