package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * A sequence that returns at most [count] values from the underlying [sequence], and stops enumerating afterwards.
 */
public final class TakeSequence implements Sequence {
    public final Sequence source;
    public final int count;

    /**
     * Throws IllegalArgumentException for a negative count. Zero passes the check. The fields are
     * assigned before the check runs.
     */
    public TakeSequence(Sequence sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.source = sequence;
        this.count = count;
        if (!(count >= 0)) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + '.');
        }
    }

    @Override
    public final Iterator iterator() {
        return new collections.TakeIterator(this);
    }
}
