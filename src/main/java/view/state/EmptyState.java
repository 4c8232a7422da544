package view.state;

/** The shared marker for "no parent state". */
public final class EmptyState extends AbsSavedState {
}
