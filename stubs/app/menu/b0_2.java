package app.menu;

/** Stand-in for appcompat's shrunk menu adapter, used only by app/menu. */
public class b0_2 {
}
