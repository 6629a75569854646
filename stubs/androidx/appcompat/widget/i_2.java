package androidx.appcompat.widget;

import app.menu.MenuPopupHelper;

/** Stand-in for appcompat's shrunk popup callback, used only by app/menu: a.H is the popup helper. */
public class i_2 implements app.menu.c_2 {
    public final Presenter a = new Presenter();

    public static final class Presenter {
        public MenuPopupHelper H;
    }
}
