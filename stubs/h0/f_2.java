package h0;

/** Stand-in for a shrunk library interface that data/TypedHolder implements. */
public interface f_2 {
}
