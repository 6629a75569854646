package androidx.lifecycle;

import java.util.HashMap;

/** Stand-in for lifecycle's shrunk ViewModelStore, used only by data/TypedHolder: a maps keys to models. */
public class w0_2 {
    public final HashMap<String, s0_2> a = new HashMap<>();
}
