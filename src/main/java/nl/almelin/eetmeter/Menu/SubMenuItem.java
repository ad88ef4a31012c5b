/*
 * Marks a MenuItem as a sub-entry; MenuAdapter gives such rows the sub-menu background unless they
 * are selected.
 */
package nl.almelin.eetmeter.Menu;

public class SubMenuItem extends MenuItem {

    public SubMenuItem(MenuItemType type, String title) {
        super(type, title);
    }

}
