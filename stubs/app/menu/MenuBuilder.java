package app.menu;

/** Stand-in for appcompat's menu builder, used only by app/menu. */
public interface MenuBuilder {
}
