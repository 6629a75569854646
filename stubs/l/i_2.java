package l;

/** Stand-in for constraintlayout's shrunk solver variable, used only by data/TypedHolder: v holds 9 strengths. */
public class i_2 {
    public final float[] v = new float[9];
}
