package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk ViewModelProvider.Factory, used only by data/TypedHolder. */
public interface u0_2 {
    <T extends s0_2> T j(Class<T> modelClass, q0.b_2 extras);

    <T extends s0_2> T c(Class<T> modelClass);
}
