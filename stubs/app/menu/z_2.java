package app.menu;

import android.graphics.Point;
import android.view.Display;

/** Stand-in for appcompat's shrunk display helper, used only by app/menu: handed on to Display. */
public final class z_2 {
    public static void a(Display display, Point size) {
        display.getSize(size);
    }
}
