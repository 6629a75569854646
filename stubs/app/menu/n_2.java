package app.menu;

/** Stand-in for appcompat's shrunk item invoker, used only by app/menu. */
public interface n_2 {
    boolean a(Object item);
}
