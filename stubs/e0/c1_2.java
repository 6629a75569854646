package e0;

import java.util.WeakHashMap;

/** Stand-in for androidx.core's shrunk view-compat holder, used only by app/menu. */
public final class c1_2 {
    public static final WeakHashMap a = new WeakHashMap();
}
