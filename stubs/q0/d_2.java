package q0;

/** Stand-in for lifecycle's shrunk MutableCreationExtras, used only by data/TypedHolder. */
public final class d_2 extends b_2 {
    public d_2(b_2 initial) {
        a.putAll(initial.a);
    }
}
