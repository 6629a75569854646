package app.menu;

/** Stand-in for appcompat's shrunk showable menu, used only by app/menu: b() tells whether it shows. */
public interface g0_2 {
    boolean b();
}
