package o;

/** Stand-in for constraintlayout's shrunk measurer, used only by data/TypedHolder. */
public interface m {
    void b(n.e_2 widget, b_2 measure);
}
