package app.menu;

/** Stand-in for appcompat's shrunk popup callback type, used only by app/menu. */
public interface c_2 {
}
