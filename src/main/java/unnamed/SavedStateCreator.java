/*
 * Parcelable creator that rebuilds DistancePreference.SavedState from a parcel and allocates typed
 * arrays of it, as Android needs in order to unparcel the state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import net.ralvomex.vr.DistancePreference;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DistancePreference.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new DistancePreference.SavedState[i];
    }
}
