package x2;

/** Stand-in for shrunk library keys used only by app/crash (t) and data/TypedHolder (q). */
public final class b_2 {
    public static final Object t = new Object();
    public static final Object q = new Object();
}
