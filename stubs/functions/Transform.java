package functions;

/** Stand-in for Kotlin's one-argument function type, used only by the sequences/ fragment. */
public interface Transform {
    Object invoke(Object value);
}
