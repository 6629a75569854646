package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.example.wagoapp.R;

import e0.c1_2;
import e0.m0_2;

import app.menu.b0_2;
import app.menu.g0_2;
import app.menu.h0_2;
import app.menu.i_2;
import app.menu.o_2;
import app.menu.x_2;
import app.menu.y_2;
import app.menu.z_2;

import java.util.WeakHashMap;

public class MenuPopupHelper {
    public b0_2 menuAdapter;
    public final Context context;
    public int gravity;
    public final boolean hasPendingShow;
    public final int horizontalOffset;
    public boolean overflowOnly;
    public final o_2 menuCallback;
    public x_2 popup;
    public PopupWindow.OnDismissListener dismissListener;
    public View anchorView;
    public final int verticalOffset;
    public final y_2 touchListener;

    public MenuPopupHelper(Context context, o_2 menuBuilderCallback, View view, boolean z) {
        this(R.attr.actionOverflowMenuStyle, 0, context, view, menuBuilderCallback, z);
    }

    public MenuPopupHelper(int i, int i2, Context context, View view, o_2 menuBuilderCallback, boolean z) {
        this.gravity = 8388611;
        this.touchListener = new y_2(this);
        this.context = context;
        this.menuCallback = menuBuilderCallback;
        this.anchorView = view;
        this.hasPendingShow = z;
        this.horizontalOffset = i;
        this.verticalOffset = i2;
    }

    public final x_2 getPopup() {
        if (this.popup == null) {
            Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            z_2.a(display, point);
            x_2 menuPopup;
            if (Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
                menuPopup = new i_2(this.context, this.anchorView, this.horizontalOffset, this.verticalOffset, this.hasPendingShow);
            } else {
                menuPopup = new h0_2(this.horizontalOffset, this.verticalOffset, this.context, this.anchorView, this.menuCallback, this.hasPendingShow);
            }
            menuPopup.l(this.menuCallback);
            menuPopup.r(this.touchListener);
            menuPopup.n(this.anchorView);
            menuPopup.d(this.menuAdapter);
            menuPopup.o(this.overflowOnly);
            menuPopup.p(this.gravity);
            this.popup = menuPopup;
        }
        return this.popup;
    }

    public final boolean isShowing() {
        g0_2 showableMenu = this.popup;
        return showableMenu != null && showableMenu.b();
    }

    public void dismiss() {
        this.popup = null;
        PopupWindow.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public final void show(int i, int i2, boolean z, boolean z2) {
        x_2 popup = getPopup();
        popup.s(z2);
        if (z) {
            int i3 = this.gravity;
            View view = this.anchorView;
            WeakHashMap weakHashMap = c1_2.a;
            if ((Gravity.getAbsoluteGravity(i3, m0_2.d(view)) & 7) == 5) {
                i -= this.anchorView.getWidth();
            }
            popup.q(i);
            popup.t(i2);
            // touch area of 48dp centred on the show position
            int i4 = (int) ((this.context.getResources().getDisplayMetrics().density * 48.0f) / 2.0f);
            popup.o = new Rect(i - i4, i2 - i4, i + i4, i2 + i4);
        }
        popup.f();
    }
}
