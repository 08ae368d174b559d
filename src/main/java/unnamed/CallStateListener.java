/*
 * Must be registered through TelephonyManager for call-state events before it is ever called. A
 * second ringing event simply calls finish again on an activity that is already finishing.
 */
package unnamed;

import android.app.Activity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Finishes the activity it was made with as soon as a call rings. Other call states are ignored.
 */
public final class CallStateListener extends PhoneStateListener {

    private final Activity activity;

    public CallStateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            activity.finish();
        }
    }
}
