package q0;

/** Stand-in for lifecycle's shrunk empty CreationExtras, used only by data/TypedHolder. */
public final class a_2 extends b_2 {
    public static final a_2 b = new a_2();
}
