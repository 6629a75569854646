package o3;

/** Stand-in for a shrunk Kotlin coroutine-context type used only by app/crash. */
public interface i_2 {
}
