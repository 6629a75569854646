package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk default-factory owner, used only by data/TypedHolder. */
public interface i_2 {
    q0.b_2 getDefaultViewModelCreationExtras();
}
