package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk on-requery factory, used only by data/TypedHolder. */
public interface v0_2 {
}
