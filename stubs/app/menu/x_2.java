package app.menu;

import android.graphics.Rect;
import android.view.View;

/** Stand-in for appcompat's shrunk menu popup, used only by app/menu: it never shows. */
public class x_2 implements g0_2 {
    public Rect o;

    @Override
    public boolean b() {
        return false;
    }

    public void l(o_2 callback) {
    }

    public void r(y_2 listener) {
    }

    public void n(View anchor) {
    }

    public void d(b0_2 menu) {
    }

    public void o(boolean overflowOnly) {
    }

    public void p(int gravity) {
    }

    public void s(boolean showTitle) {
    }

    public void q(int horizontalOffset) {
    }

    public void t(int verticalOffset) {
    }

    public void f() {
    }
}
