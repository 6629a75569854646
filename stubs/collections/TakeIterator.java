package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import sequences.TakeSequence;

/** Stand-in for Kotlin's take iterator, used only by the sequences/ fragment: at most count values. */
public final class TakeIterator implements Iterator {
    private final Iterator source;
    private int left;

    public TakeIterator(TakeSequence sequence) {
        this.source = sequence.source.iterator();
        this.left = sequence.count;
    }

    @Override
    public boolean hasNext() {
        return left > 0 && source.hasNext();
    }

    @Override
    public Object next() {
        if (left == 0) throw new NoSuchElementException();
        left--;
        return source.next();
    }
}
