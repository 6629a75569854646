package sequences;

import java.util.Iterator;

/** Stand-in for Kotlin's Sequence, used only by the sequences/ fragment. */
public interface Sequence {
    Iterator iterator();
}
