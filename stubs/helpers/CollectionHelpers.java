package helpers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import functions.Transform;

/** Stand-in for Kotlin's collection helpers, used only by the sequences/ fragment. */
public abstract class CollectionHelpers {
    public static void appendElement(Appendable out, Object element, Transform transform) throws IOException {
        out.append(transform != null ? (CharSequence) transform.invoke(element) : String.valueOf(element));
    }

    public static List listOfSingle(Object element) {
        return Collections.singletonList(element);
    }
}
