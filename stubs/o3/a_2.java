package o3;

/** Stand-in for a shrunk Kotlin coroutine-context element base class used only by app/crash. */
public abstract class a_2 {
    public a_2(Object key) {
    }
}
