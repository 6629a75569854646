package app.menu;

import android.content.Context;
import android.view.View;

/** Stand-in for appcompat's shrunk standard menu popup, used only by app/menu. */
public class h0_2 extends x_2 {
    public h0_2(int horizontalOffset, int verticalOffset, Context context, View anchor, o_2 menu, boolean overflowOnly) {
    }
}
