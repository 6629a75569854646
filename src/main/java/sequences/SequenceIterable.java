/*
 * Adapts a Kotlin Sequence to Iterable for for-each loops; every iterator call requests a new
 * iterator from the sequence.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable {
    public final Sequence sequence;

    public SequenceIterable(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return this.sequence.iterator();
    }
}
