package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence]
 */
public final class TransformSequence implements Sequence {
    public final Sequence source;
    public final Function1 transform;

    public TransformSequence(Sequence source, Function1 transform) {
        this.source = source;
        this.transform = transform;
    }

    /**
     * Each call starts a fresh MappingIterator over a new source iterator, so the transform runs
     * again on every iteration.
     */
    @Override
    public final Iterator iterator() {
        return new MappingIterator(this);
    }
}
