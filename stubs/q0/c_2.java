package q0;

/** Stand-in for a shrunk lifecycle factory type, used only by data/TypedHolder. */
public interface c_2 extends androidx.lifecycle.u0_2 {
}
