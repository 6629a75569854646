package androidx.appcompat.widget;

import app.menu.MenuPopupHelper;

/** Stand-in for appcompat's action menu popup callback, used only by app/menu: presenter.actionButtonPopup is the popup helper. */
public class ActionMenuPopupCallback implements app.menu.PopupCallback {
    public final Presenter presenter = new Presenter();

    public static final class Presenter {
        public MenuPopupHelper actionButtonPopup;
    }
}
