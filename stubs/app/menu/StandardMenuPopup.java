package app.menu;

import android.content.Context;
import android.view.View;

/** Stand-in for appcompat's standard menu popup, used only by app/menu. */
public class StandardMenuPopup extends MenuPopup {
    /**
     * Ignores every argument, unlike appcompat's popup, which keeps the menu and anchor it shows.
     */
    public StandardMenuPopup(int popupStyleAttr, int popupStyleRes, Context context, View anchor, MenuBuilder menu, boolean overflowOnly) {
    }
}
