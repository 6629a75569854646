package com.google.android.gms.internal.measurement;

/** Stand-in for a shrunk lifecycle helper (attaches saved state to a view model), used only by data/TypedHolder. */
public final class p4_2 {
    public static void d(Object viewModel, Object registry, Object lifecycle) {
    }
}
