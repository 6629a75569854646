package t2;

/** Stand-in for a shrunk library value, used only by data/TypedHolder. */
public class g_2 {
}
