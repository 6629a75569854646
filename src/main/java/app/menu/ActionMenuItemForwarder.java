package app.menu;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.c2_2;

import app.menu.c_2;
import app.menu.g0_2;
import app.menu.n_2;
import app.menu.x_2;

public final class ActionMenuItemForwarder extends c2_2 {
    public final ActionMenuItemView item;

    public ActionMenuItemForwarder(ActionMenuItemView actionMenuItemView) {
        super(actionMenuItemView);
        this.item = actionMenuItemView;
    }

    @Override
    public final g0_2 b() {
        c_2 popupCallback = this.item.A;
        x_2 menuPopup = null;
        if (popupCallback != null) {
            MenuPopupHelper menuPopupHelper = ((androidx.appcompat.widget.i_2) popupCallback).a.H;
            if (menuPopupHelper != null) {
                menuPopup = menuPopupHelper.getPopup();
            }
        }
        return menuPopup;
    }

    @Override
    public final boolean c() {
        ActionMenuItemView item = this.item;
        n_2 itemInvoker = item.y;
        if (itemInvoker != null && itemInvoker.a(item.v)) {
            g0_2 popup = b();
            if (popup != null && popup.b()) {
                return true;
            }
        }
        return false;
    }
}
