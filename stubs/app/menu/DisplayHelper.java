package app.menu;

import android.graphics.Point;
import android.view.Display;

/** Stand-in for appcompat's display helper, used only by app/menu: handed on to Display. */
public final class DisplayHelper {
    public static void getSize(Display display, Point size) {
        display.getSize(size);
    }
}
