/*
 * Renders a list of MenuItem objects in which only items with visible set appear, so counts, view
 * types and positions all refer to that filtered subset while the backing list keeps the hidden
 * items. Each row is inflated from menu_listitem and colored by its selected and SubMenuItem
 * state. The item's flags drive the bold title, the collapse arrow, the alert dot and the
 * checkbox. A checkbox click writes the new state back into the MenuItem carried as the view tag
 * and then fires that item's listener, so the caller's own items are changed in place.
 */
package nl.almelin.eetmeter.Menu;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.almelin.eetmeter.R;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private Activity mContext;
    /**
     * This is the same list instance the caller passed in, so changing visible on its items
     * changes what getCount and getView see on the next refresh.
     */
    private ArrayList<MenuItem> mMenuItems = null;

    public MenuAdapter(Activity context, ArrayList<MenuItem> menuItems) {
        super(context, R.layout.menu_listitem, menuItems);
        this.mContext = context;
        this.mMenuItems = menuItems;

    }

    /**
     * Rebuilt on every call, so each getView walks the whole list; position p maps to the p-th
     * visible item, e.g. with A hidden and then B and C, position 0 gives B.
     */
    private ArrayList<MenuItem> getVisibleMenuItems() {
        ArrayList<MenuItem> result = new ArrayList<MenuItem>();

        for (MenuItem mi : mMenuItems) {
            if (mi.visible) {
                result.add(mi);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        int count = 0;

        // Any exception in the loop is caught and the count reached so far is returned, which is 0
        // when the list is null.
        try {
            if (mMenuItems != null) {
                for (MenuItem mi : mMenuItems) {
                    if (mi.visible) {
                        count++;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Each visible row gets its own view type, so ListView only hands back a recycled view
        // built for the same position; at least one type is required, hence 1 for an empty list.
        int count = getCount();
        return (count == 0 ? 1 : count);
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay below getViewTypeCount; this holds because there are as many types as visible
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the visible item at this position...
        MenuItem item = null;
        // Position indexes the visible subset, not mMenuItems directly.
        try {
            item = getVisibleMenuItems().get(position);
        } catch (Exception ex) {
        }

        View view;
        if (convertView == null) {
            view = mContext.getLayoutInflater().inflate(R.layout.menu_listitem, parent, false);
        } else {
            view = convertView;
        }

        int backgroundColor;
        int fontColor;
        // Selection takes priority over sub-item styling, so a selected SubMenuItem gets the
        // selected colors rather than the sub-menu background.
        if (item.selected) {
            backgroundColor = view.getResources().getColor(R.color.MenuItemBackgroundSelected);
            fontColor = view.getResources().getColor(R.color.MenuItemTextSelected);
        } else {
            if ((item instanceof SubMenuItem)) {
                backgroundColor = view.getResources().getColor(R.color.MenuItemSubBackground);
                fontColor = view.getResources().getColor(R.color.MenuItemText);
            } else {
                backgroundColor = view.getResources().getColor(R.color.MenuItemBackground);
                fontColor = view.getResources().getColor(R.color.MenuItemText);
            }
        }

        RelativeLayout menu = (RelativeLayout) view.findViewById(R.id.menu);
        menu.setBackgroundColor(backgroundColor);

        TextView titleView = (TextView) view.findViewById(R.id.menulistitem_title);
        titleView.setTextColor(fontColor);
        titleView.setText(item.title);
        // Passing the current typeface back with an explicit style changes only the weight, and
        // setting it in both cases stops a reused row from keeping an earlier bold.
        titleView.setTypeface(titleView.getTypeface(), (item.emphasized ? Typeface.BOLD : Typeface.NORMAL));


        ImageView collapseImage = (ImageView) view.findViewById(R.id.menulistitem_colapseimage);
        if (item.canCollapse) {
            collapseImage.setVisibility(View.VISIBLE);

            if (item.collapsed)
                collapseImage.setImageResource(R.drawable.menuclosed);
            else
                collapseImage.setImageResource(R.drawable.menuopened);
        } else {
            // INVISIBLE, unlike GONE, keeps the image's space in the layout.
            collapseImage.setVisibility(View.INVISIBLE);
        }

        View v = view.findViewById(R.id.alertCircle);
        if(item.alertIsVisible) {
            v.setVisibility(View.VISIBLE);
        }
        else {
            // The alert dot uses GONE, so its space collapses when it is hidden.
            v.setVisibility(View.GONE);
        }


        CheckBox checkBox = (CheckBox)view.findViewById(R.id.menulistitem_checkbox);
        if (item.hasCheckbox) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.checked);
            // The listener reads its item from the tag rather than from the enclosing variable.
            checkBox.setTag(item);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs after the CheckBox has toggled itself, so isChecked is already the new
                    // state; the type checks skip the update when the tag is missing or is not a
                    // MenuItem.
                    if (CheckBox.class.isInstance(v) && v.getTag() != null && MenuItem.class.isInstance(v.getTag())) {
                        MenuItem item = (MenuItem)v.getTag();
                        item.checked = ((CheckBox)v).isChecked();
                        item.onCheckedChanged();
                    }
                }
            });
        }
        else {
            checkBox.setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
