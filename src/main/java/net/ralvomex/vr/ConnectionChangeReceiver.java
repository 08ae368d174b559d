/*
 * Reacts to connectivity broadcasts for a PlayActivity. It does nothing when playback is local.
 * When the stream is cut off, it forces a pause, switches the play icon, shows a warning and
 * detaches the play, skip and bar behaviors. Once a usable connection returns, it restarts
 * playback if the activity is resumed and reattaches the behaviors stored on the activity. It
 * reads and writes the activity's menu scene tree directly by child index, so those indices have
 * to match how that tree is laid out.
 */
package net.ralvomex.vr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import unnamed.Texture2dUniform;
import unnamed.SceneNode;

/**
 * Pauses streamed playback when the network goes away or becomes metered without permission, and
 * resumes it when the connection returns.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and menu this receiver drives; set once at construction.
     */
    final PlayActivity activity;

    public ConnectionChangeReceiver(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Before the menu exists there are no nodes to update, so the broadcast is ignored.
        if(PlayActivity.getMenu(activity) != null) {
            // Local playback does not depend on the network, so only streamed playback is paused
            // or resumed here.
            if (activity.streamingFromNetwork) {
                // A null NetworkInfo means there is no active network, which the check below
                // treats the same as a disconnected one.
                NetworkInfo info = activity.connectivityManager.getActiveNetworkInfo();
                // Same metered rule as loadVideo: metered networks block playback unless
                // pref_key_content_external_wifi is set.
                boolean isBlocked = activity.connectivityManager.isActiveNetworkMetered()
                        && !PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("pref_key_content_external_wifi", false);
                // Any of three conditions forces the pause: no active network, a network that is
                // not connected, or a metered network the user has not allowed.
                if (info == null || !info.isConnected() || isBlocked) {
                    PlayActivity.pausePlayback(activity);

                    // Update play button
                    SceneNode button = PlayActivity.getMenu(activity).scenes[1].children[0].children[3];
                    // The first texture binding of the button's material must be a
                    // Texture2dUniform, or this cast throws ClassCastException.
                    Texture2dUniform playIcon = (Texture2dUniform) button.meshes[0].parts[0].material.bindings[0].uniform;
                    // Shows the play icon, since playback is now paused.
                    playIcon.textureId = PlayActivity.getMenu(activity).getTextureId("play");
                    // Keeps the play button's parity rule after the forced pause.
                    activity.playButton.incrementCount();

                    // The metered case gets the Wi-Fi warning; a lost or missing connection gets
                    // the connectivity warning.
                    if (isBlocked)
                        PlayActivity.showMessage(activity, activity.getResources().getString(R.string.warning_wifi));
                    else {
                        PlayActivity.showMessage(activity, activity.getResources().getString(R.string.warning_connectivity));
                    }

                    // Hides the menu if it is open, reversing the dimmer.
                    if (PlayActivity.getMenu(activity).currentIndex == 1) { // hide menu
                        PlayActivity.getMenu(activity).currentIndex = 0;
                        PlayActivity.getDimmerAnimator(activity).reverse();
                    }
                    // Play, skip and bar are disabled until the connection returns.
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[3].behavior = null;
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[4].behavior = null;
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[8].behavior = null;
                    PlayActivity.getMenu(activity).scenes[8].children[1].visible = false;
                } else {
                    // Connected, restart playback if was already resumed
                    if (activity.resumed) PlayActivity.startPlayback(activity);
                    // Re-binds the stored play, skip and bar behaviors and hides the message node
                    // used by showMessage.
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[3].behavior = activity.playButton;
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[4].behavior = activity.skipButton;
                    PlayActivity.getMenu(activity).scenes[1].children[0].children[8].behavior = activity.barButton;
                    PlayActivity.getMenu(activity).scenes[8].children[2].visible = false;
                }
            }
        }
    }
}
