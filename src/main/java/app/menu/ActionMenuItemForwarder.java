/*
 * Forwards touches for an action menu item view. When a forwarding gesture starts, it invokes the
 * item and reports success only if that left the item's popup showing, so the popup can take over
 * the touch stream.
 */
package app.menu;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuPopupCallback;
import androidx.appcompat.widget.ForwardingListener;

public final class ActionMenuItemForwarder extends ForwardingListener {
    public final ActionMenuItemView item;

    public ActionMenuItemForwarder(ActionMenuItemView actionMenuItemView) {
        super(actionMenuItemView);
        this.item = actionMenuItemView;
    }

    @Override
    public final ShowableListMenu getPopup() {
        // The popup is reached through the item's callback, then its presenter's action-button
        // helper. Any missing link yields null. The helper's getPopup builds the popup if it does
        // not exist yet.
        PopupCallback popupCallback = this.item.popupCallback;
        MenuPopup menuPopup = null;
        if (popupCallback != null) {
            MenuPopupHelper menuPopupHelper = ((ActionMenuPopupCallback) popupCallback).presenter.actionButtonPopup;
            if (menuPopupHelper != null) {
                menuPopup = menuPopupHelper.getPopup();
            }
        }
        return menuPopup;
    }

    @Override
    public final boolean onForwardingStarted() {
        ActionMenuItemView item = this.item;
        ItemInvoker itemInvoker = item.itemInvoker;
        // Both steps must hold: the invoker handled the item, and its popup is now visible.
        if (itemInvoker != null && itemInvoker.invokeItem(item.itemData)) {
            ShowableListMenu popup = getPopup();
            if (popup != null && popup.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
