package app.menu;

/** Stand-in for appcompat's menu item invoker, used only by app/menu. */
public interface ItemInvoker {
    boolean invokeItem(Object item);
}
