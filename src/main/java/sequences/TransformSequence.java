package sequences;

import java.util.Iterator;

import functions.Transform;

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence]
 */
public final class TransformSequence implements Sequence {
    public final Sequence source;
    public final Transform transform;

    public TransformSequence(text.TextSequence source, collections.MapFunction transform) {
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
