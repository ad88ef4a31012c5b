package nl.almelin.eetmeter.views;

/**
 * One choice of a ListSelectorView or ListSelectorActivity: the key that is stored, the text that
 * is shown, an optional description shown under the text, and whether it is the selected one.
 */
public class ListSelectorItem {

	public String key = null;
	public String text = null;
	public String description = null;
	/**
	 * False after construction; whoever builds the list marks the chosen item.
	 */
	public boolean selected = false;

	public ListSelectorItem(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public ListSelectorItem(String key, String text, String description) {
		this(key, text);
		this.description = description;
	}
}
