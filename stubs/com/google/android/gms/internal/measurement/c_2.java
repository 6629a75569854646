package com.google.android.gms.internal.measurement;

/** Stand-in for a shrunk measurement-library value (name, time, params), used only by data/TypedHolder. */
public class c_2 implements Cloneable {
    public c_2(String name, long timestamp, Object params) {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
