package app.menu;

/** Stand-in for appcompat's menu presenter callback, used only by app/menu. */
public class PresenterCallback {
}
