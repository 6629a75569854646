/*
 * Iterates a TransformSequence lazily: each next call pulls one source value and applies the
 * sequence's transform to it. Removal is refused.
 */
package sequences;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
    public final TransformSequence owner;
    public final Iterator sourceIterator;

    public MappingIterator(TransformSequence transformSequence) {
        this.owner = transformSequence;
        // The source iterator is taken once here, so each MappingIterator walks the source on its
        // own.
        this.sourceIterator = transformSequence.source.iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.sourceIterator.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return this.owner.transform.invoke(this.sourceIterator.next());
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
