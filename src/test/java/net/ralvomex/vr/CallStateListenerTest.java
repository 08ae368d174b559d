/*
 * Robolectric tests of how activities react to the phone ringing. The shadow TelephonyManager
 * pushes a call-state change to its listeners, and the tests check which activities finish. The
 * menu and a player opened straight from a VIEW intent finish. A player the menu launched for a
 * result keeps playing, and a destroyed menu must no longer react at all.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A ringing call ends the menu and a standalone player, not a player the menu started. */
@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {

    private static void ring(Activity activity) {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow passes the new state to the PhoneStateListeners registered with this
        // TelephonyManager, so each activity's listener has run before the asserts.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void ringingFinishesMenuAndStandalonePlayerOnly() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/clip.mp4"), "video/*");
        // This activity is only created, never resumed, so it passes only if its listener is
        // registered by onCreate.
        PlayActivity standalone = Robolectric.buildActivity(PlayActivity.class, view).create().get();
        ActivityController<PlayActivity> fromMenu = Robolectric.buildActivity(PlayActivity.class, view);
        // Started for a result by the menu (request 69): Android names the menu as its caller.
        shadowOf(fromMenu.get()).setCallingActivity(new ComponentName(menu, MenuActivity.class));
        fromMenu.create();

        ring(menu);
        ring(standalone);
        ring(fromMenu.get());
        assertTrue(menu.isFinishing());
        assertTrue(standalone.isFinishing());
        assertFalse(fromMenu.get().isFinishing());
    }

    @Test
    public void destroyedMenuNoLongerListens() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        // The full teardown runs to onDestroy. A ring after that must leave the activity
        // unfinished, so the listener has to be gone by then.
        menu.pause().stop().destroy();
        ring(menu.get());
        assertFalse(menu.get().isFinishing());
    }
}
