package androidx.lifecycle;

/** Stand-in for lifecycle's shrunk saved-state factory (r: lifecycle, s: registry), used only by data/TypedHolder. */
public class q0_2 {
    public Object r;
    public Object s;
}
