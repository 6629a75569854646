package x2;

/** Stand-in for shrunk library keys used only by data/TypedHolder (q). */
public final class b_2 {
    public static final Object q = new Object();
}
