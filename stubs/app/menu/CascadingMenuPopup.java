package app.menu;

import android.content.Context;
import android.view.View;

/** Stand-in for appcompat's cascading menu popup, used only by app/menu. */
public class CascadingMenuPopup extends MenuPopup {
    /**
     * Ignores every argument, unlike appcompat's popup, which keeps them for building its window.
     */
    public CascadingMenuPopup(Context context, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
    }
}
