// Stand-in for the Cardboard SDK's CardboardActivity (com.google.vrtoolkit.cardboard), written from
// its callers: an Activity that keeps its CardboardView and turns a touch on it into the trigger.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Unlike the SDK's activity, this one forwards neither onResume nor onPause to the view and reads
 * no magnet trigger.
 */
public class CardboardActivity extends Activity {
    private CardboardView cardboardView;

    public void setCardboardView(CardboardView view) {
        if (cardboardView != null && cardboardView != view) {
            cardboardView.setOnTouchListener(null);
        }
        cardboardView = view;
        if (view != null) {
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onCardboardTrigger();
                }
                return true;
            });
        }
    }

    /** The trigger was pulled (the view was touched). Does nothing here; subclasses override it. */
    public void onCardboardTrigger() {
    }
}
