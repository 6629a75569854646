package app.menu;

/** Stand-in for appcompat's shrunk menu builder callback, used only by app/menu. */
public interface o_2 {
}
