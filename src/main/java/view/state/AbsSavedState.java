/*
 * Base for saved view state that wraps the parent's state, using the shared EMPTY_STATE object
 * where there is none. A null parent is rejected when the object is built, and a null superState
 * is written as null and read back as EMPTY_STATE.
 */
package view.state;

import creator.IndexedCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {

    public static final EmptyState EMPTY_STATE;

    public static final Parcelable.Creator<AbsSavedState> CREATOR;

    public final Parcelable superState;

    public AbsSavedState(Parcelable parcelable) {
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // The shared empty marker is stored as no state at all.
        superState = parcelable == EMPTY_STATE ? null : parcelable;
    }

    public AbsSavedState() {
        superState = null;
    }

    public final Parcelable getSuperState() {
        return superState;
    }

    @Override public final int describeContents() {
        return 0;
    }

    @Override 
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    /**
     * Reads the nested parent state with the given class loader, which must be able to load that
     * state's class.
     */
    public AbsSavedState(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        superState = state != null ? state : EMPTY_STATE;
    }

    static {
        EMPTY_STATE = new EmptyState();

        CREATOR = new IndexedCreator(1);
    }
}
