package l;

/** Stand-in for constraintlayout's shrunk solver row, used only by data/TypedHolder. */
public class g_2 {
}
