/*
 * Keeps the distance both in the value field and in the preference store. The dialog's SeekBar
 * starts at value, and a confirmed close stores the new position through setValue. At attach time,
 * either the persisted int or the XML default seeds value. Instance state carries value through
 * SavedState, so a recreated preference keeps it, and a dialog reopened during restore starts from
 * it.
 */
package net.ralvomex.vr;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import unnamed.SavedStateCreator;

/**
 * The look distance, an int from 0 to 100 (default 50) that PlayActivity maps between min_fov and
 * max_fov. It is picked with a SeekBar in a dialog and stored when the dialog is confirmed.
 */
public class DistancePreference extends DialogPreference {

    /**
     * 50 until onSetInitialValue runs; also the fallback passed to getPersistedInt.
     */
    private int value = 50;
    // The dialog's SeekBar while the dialog is open, null otherwise.
    private SeekBar seekBar;

    public DistancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        // With an id the dialog keeps an unconfirmed position across a configuration change.
        seekBar.setId(android.R.id.progress);
        // 0 to 100 matches the range of the stored value.
        seekBar.setMax(100);
        seekBar.setProgress(value);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Read before the reference is dropped; onCreateDialogView builds a new SeekBar for each
        // opening.
        int progress = seekBar.getProgress();
        seekBar = null;
        // Cancel keeps the stored value.
        if (positiveResult && callChangeListener(progress)) {
            // Reached only when the listener accepts; a false from callChangeListener leaves both
            // the field and the stored int unchanged.
            setValue(progress);
        }
    }

    /**
     * Keeps the field and the stored int in step; every change goes through here.
     */
    private void setValue(int newValue) {
        value = newValue;
        persistInt(newValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default that is absent falls back to 50.
        return a.getInt(index, 50);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // A stored value wins, with the current field as its fallback; otherwise the XML default
        // is taken and persisted at once, e.g. nothing stored and a default of 70 gives value 70
        // and stores 70.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.value = value;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state came from the superclass alone and is passed through unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        // Set first: restoring the super state may reopen the dialog, which starts at value.
        value = savedState.value;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    /**
     * The value, written after the super state.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int value;

        public SavedState(Parcel source) {
            super(source);
            // Read after super(source) has consumed the super state, in the same order
            // writeToParcel used.
            value = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
    }
}
