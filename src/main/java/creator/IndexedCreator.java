package creator;

import android.os.Parcel;
import android.os.Parcelable;

import view.state.AbsSavedState;

/**
 * The CREATOR of AbsSavedState (index 1): only the empty state is ever read back as a plain
 * AbsSavedState, so a parcel carrying a parent state is rejected.
 */
public final class IndexedCreator implements Parcelable.ClassLoaderCreator<AbsSavedState> {
    public final int index;

    public IndexedCreator(int index) {
        this.index = index;
    }

    @Override
    public AbsSavedState createFromParcel(Parcel in, ClassLoader loader) {
        if (in.readParcelable(loader) != null) {
            throw new IllegalStateException("superState must be null");
        }
        return AbsSavedState.EMPTY_STATE;
    }

    @Override
    public AbsSavedState createFromParcel(Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    public AbsSavedState[] newArray(int size) {
        return new AbsSavedState[size];
    }
}
