package collections;

import java.util.Collections;
import java.util.List;

/** Stand-in for Kotlin's shared empty list, used only by the sequences/ fragment: java.util's. */
public final class EmptyList {
    public static final List INSTANCE = Collections.emptyList();
}
