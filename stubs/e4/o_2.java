package e4;

/** Stand-in for a shrunk kotlinx-coroutines type (exception handler marker) used only by app/crash. */
public interface o_2 {
}
