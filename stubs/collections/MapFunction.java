package collections;

/** Stand-in for a Kotlin mapping function type, used only by the sequences/ fragment. */
public interface MapFunction extends functions.Transform {
}
