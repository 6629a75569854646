package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk ViewModel, used only by data/TypedHolder: b() clears it. */
public class s0_2 {
    public void b() {
    }
}
