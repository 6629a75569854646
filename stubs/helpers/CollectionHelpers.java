package helpers;

/** Stand-in for the Kotlin collection helpers' base class, which the sequences/ fragment extends. */
public abstract class CollectionHelpers {
}
