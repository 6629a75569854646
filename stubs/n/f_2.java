package n;

import java.util.ArrayList;

/** Stand-in for constraintlayout's shrunk ConstraintWidgetContainer, used only by data/TypedHolder. */
public class f_2 extends e_2 {
    public int b0;
    public int c0;
    public int t0;
    public final ArrayList<e_2> q0 = new ArrayList<>();
    public final Graph s0 = new Graph();

    public void R() {
    }

    public static final class Graph {
        public boolean b;
    }
}
