package androidx.appcompat.widget;

import android.view.View;

/** Stand-in for appcompat's forwarding listener, used only by app/menu. */
public abstract class ForwardingListener {
    /**
     * Ignores the view, unlike appcompat, which keeps it as the touch source.
     */
    public ForwardingListener(View view) {
    }

    public abstract app.menu.ShowableListMenu getPopup();

    public abstract boolean onForwardingStarted();
}
