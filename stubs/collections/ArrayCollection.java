package collections;

import java.util.ArrayList;
import java.util.Arrays;

/** Stand-in for Kotlin's array-backed collection, used only by the sequences/ fragment. */
public final class ArrayCollection extends ArrayList {
    /**
     * A mutable copy, unlike Kotlin's read-only view of the array, and isVarargs is ignored.
     */
    public ArrayCollection(Object[] values, boolean isVarargs) {
        super(Arrays.asList(values));
    }
}
