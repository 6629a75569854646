package data;

/** Stand-in for appcompat's shrunk twilight state, used only by data/TypedHolder. */
public class v0_2 {
}
