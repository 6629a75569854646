package q0;

import java.util.LinkedHashMap;

/** Stand-in for lifecycle's shrunk CreationExtras, used only by data/TypedHolder: a holds the extras. */
public class b_2 {
    public final LinkedHashMap<Object, Object> a = new LinkedHashMap<>();
}
