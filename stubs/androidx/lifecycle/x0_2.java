package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk ViewModelStoreOwner, used only by data/TypedHolder. */
public interface x0_2 {
    w0_2 getViewModelStore();
}
