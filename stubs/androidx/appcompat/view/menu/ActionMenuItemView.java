package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for appcompat's action menu item view as app/menu sees it after shrinking (fields A,
 * y and v); used only by that fragment.
 */
public class ActionMenuItemView extends View {
    public app.menu.c_2 A;
    public app.menu.n_2 y;
    public Object v;

    public ActionMenuItemView(Context context) {
        super(context);
    }
}
