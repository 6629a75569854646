package app.menu;

/** Stand-in for appcompat's popup dismiss listener inside the menu popup helper, used only by app/menu. */
public class PopupDismissListener {
    public PopupDismissListener(MenuPopupHelper helper) {
    }
}
