package app.menu;

import android.content.Context;
import android.view.View;

/** Stand-in for appcompat's shrunk cascading menu popup, used only by app/menu. */
public class i_2 extends x_2 {
    public i_2(Context context, View anchor, int horizontalOffset, int verticalOffset, boolean overflowOnly) {
    }
}
