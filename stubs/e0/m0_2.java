package e0;

import android.view.View;

/** Stand-in for androidx.core's shrunk view-compat helper, used only by app/menu: handed on to View. */
public final class m0_2 {
    public static int d(View view) {
        return view.getLayoutDirection();
    }
}
