package androidx.appcompat.widget;

import android.view.View;

/** Stand-in for appcompat's shrunk forwarding listener, used only by app/menu. */
public abstract class c2_2 {
    public c2_2(View view) {
    }

    public abstract app.menu.g0_2 b();

    public abstract boolean c();
}
