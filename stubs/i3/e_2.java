package i3;

/** Stand-in for a shrunk installation-token status type, used only by data/TypedHolder. */
public class e_2 {
}
