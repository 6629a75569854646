package app.menu;

/** Stand-in for appcompat's showable list menu, used only by app/menu. */
public interface ShowableListMenu {
    /**
     * The only member here, while appcompat's interface also declares show, dismiss and
     * getListView.
     */
    boolean isShowing();
}
