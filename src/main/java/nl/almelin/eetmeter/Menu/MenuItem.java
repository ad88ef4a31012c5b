/*
 * Holds the mutable state of one navigation-menu row, with flags that MenuAdapter reads to draw it
 * and one optional listener that onCheckedChanged calls after checked has been updated.
 */
package nl.almelin.eetmeter.Menu;

public class MenuItem {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(MenuItem item);
    }

    public MenuItemType type;
    public String title;
    /**
     * A boxed Boolean, unlike the other flags; MenuAdapter unboxes it, so it must not be set to
     * null.
     */
    public Boolean alertIsVisible = false;

    public boolean canCollapse = false;
    public boolean collapsed = false;

    public boolean hasCheckbox = false;
    public boolean checked = false;
    public boolean visible = true;
    public boolean selected = false;
    public boolean emphasized = false;

    private OnCheckedChangedListener onCheckedChangedListener = null;

    public MenuItem(MenuItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Does nothing when no listener is set; MenuAdapter calls it right after writing checked.
     */
    public void onCheckedChanged() {
        if (onCheckedChangedListener != null) {
            onCheckedChangedListener.onCheckedChanged(this);
        }
    }

    /**
     * Replaces any earlier listener, and passing null removes it.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }
}
