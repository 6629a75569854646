package text;

/** Stand-in for a Kotlin text sequence type, used only by the sequences/ fragment. */
public interface TextSequence extends sequences.Sequence {
}
