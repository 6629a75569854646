package app.menu;

/** Stand-in for appcompat's action menu item popup callback type, used only by app/menu. */
public interface PopupCallback {
}
