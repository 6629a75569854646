package app.menu;

import android.graphics.Rect;
import android.view.View;

/** Stand-in for appcompat's menu popup, used only by app/menu: it never shows. */
public class MenuPopup implements ShowableListMenu {
    public Rect epicenterBounds;

    /**
     * Always false, as show does nothing here, while appcompat's popups report true once shown.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    public void addMenu(MenuBuilder menu) {
    }

    public void setOnDismissListener(PopupDismissListener listener) {
    }

    public void setAnchorView(View anchor) {
    }

    public void setCallback(PresenterCallback callback) {
    }

    public void setForceShowIcon(boolean forceShowIcon) {
    }

    public void setGravity(int gravity) {
    }

    public void setShowTitle(boolean showTitle) {
    }

    public void setHorizontalOffset(int horizontalOffset) {
    }

    public void setVerticalOffset(int verticalOffset) {
    }

    public void show() {
    }
}
