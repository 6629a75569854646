/*
 * Builds, positions and shows a menu popup for an anchor view. getPopup creates a cascading or a
 * standard popup, chosen by the smallest screen dimension. It copies the stored settings into that
 * popup and caches it. show sets the title and offsets on the cached popup and displays it.
 * dismiss drops the cache and calls the external listener. gravity, forceShowIcon and
 * presenterCallback are only read when a popup is created, so changes after that take effect only
 * after dismiss.
 */
package app.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import com.example.wagoapp.R;

public class MenuPopupHelper {
    public PresenterCallback presenterCallback;
    public final Context context;
    public int gravity;
    public final boolean overflowOnly;
    public final int popupStyleAttr;
    public boolean forceShowIcon;
    public final MenuBuilder menu;
    public MenuPopup popup;
    public PopupWindow.OnDismissListener dismissListener;
    public View anchorView;
    public final int popupStyleRes;
    public final PopupDismissListener internalDismissListener;

    public MenuPopupHelper(Context context, MenuBuilder menu, View view, boolean overflowOnly) {
        // Uses the overflow menu style attribute and no explicit style resource.
        this(R.attr.actionOverflowMenuStyle, 0, context, view, menu, overflowOnly);
    }

    public MenuPopupHelper(int popupStyleAttr, int popupStyleRes, Context context, View view, MenuBuilder menu, boolean overflowOnly) {
        this.gravity = Gravity.START;
        // Created once per helper and attached to every popup this helper builds.
        this.internalDismissListener = new PopupDismissListener(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = view;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    public final MenuPopup getPopup() {
        if (this.popup == null) {
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            DisplayHelper.getSize(display, point);
            MenuPopup menuPopup;
            // The cascading popup is used only when the smaller screen side reaches the
            // dimension's pixel size. On a 720x1280 px display, 720 is the side compared.
            if (Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
                menuPopup = new CascadingMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
            } else {
                menuPopup = new StandardMenuPopup(this.popupStyleAttr, this.popupStyleRes, this.context, this.anchorView, this.menu, this.overflowOnly);
            }
            menuPopup.addMenu(this.menu);
            menuPopup.setOnDismissListener(this.internalDismissListener);
            menuPopup.setAnchorView(this.anchorView);
            menuPopup.setCallback(this.presenterCallback);
            menuPopup.setForceShowIcon(this.forceShowIcon);
            menuPopup.setGravity(this.gravity);
            this.popup = menuPopup;
        }
        return this.popup;
    }

    public final boolean isShowing() {
        ShowableListMenu showableMenu = this.popup;
        return showableMenu != null && showableMenu.isShowing();
    }

    public void dismiss() {
        // Clearing the cache makes the next getPopup or show build a fresh popup from the current
        // field values.
        this.popup = null;
        PopupWindow.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public final void show(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        MenuPopup popup = getPopup();
        popup.setShowTitle(showTitle);
        if (useOffsets) {
            // When gravity resolves to right for the anchor's layout direction, the anchor width
            // is subtracted. For example, xOffset 300 with a 100 px wide anchor becomes 200.
            if ((Gravity.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.anchorView)) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                xOffset -= this.anchorView.getWidth();
            }
            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(yOffset);
            // touch area of 48dp centred on the show position
            int halfSize = (int) ((this.context.getResources().getDisplayMetrics().density * 48.0f) / 2.0f);
            // At density 2.0 the half size is (2.0 × 48) / 2 = 48 px. Offsets (200, 50) therefore
            // give epicenter bounds (152, 2, 248, 98).
            popup.epicenterBounds = new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize);
        }
        popup.show();
    }
}
