/*
 * Extends plain View, unlike appcompat's ActionMenuItemView, which extends AppCompatTextView.
 */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for appcompat's action menu item view with the fields that app/menu reads (its popup
 * callback, item invoker and item data); used only by that fragment.
 */
public class ActionMenuItemView extends View {
    public app.menu.PopupCallback popupCallback;
    public app.menu.ItemInvoker itemInvoker;
    public Object itemData;

    public ActionMenuItemView(Context context) {
        super(context);
    }
}
