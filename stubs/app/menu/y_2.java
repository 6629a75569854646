package app.menu;

/** Stand-in for appcompat's shrunk popup dismiss listener, used only by app/menu. */
public class y_2 {
    public y_2(MenuPopupHelper helper) {
    }
}
