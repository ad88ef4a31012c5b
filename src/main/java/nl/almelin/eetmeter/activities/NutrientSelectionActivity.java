/*
 * Lets the user pick one nutrient type from a list of every NutrientType value. Each row view is
 * tagged with its NutrientType in the adapter. The click handler reads that tag back, saves the
 * choice in user settings and returns it to the caller. The result is the type's integer value
 * under EXTRA_NUTRIENT with RESULT_OK, and then the screen closes.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.NutrientType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;

public class NutrientSelectionActivity extends BaseActivity {
    /**
     * Extra key holding the chosen nutrient's integer value in the result intent.
     */
    public final static String EXTRA_NUTRIENT = "nutrient";

    private NutrientAdapter mAdapter = null;
    private ListView mListView = null;
    private ArrayList<NutrientType> mNutrients = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_periodselector);

        this.mListView = (ListView)findViewById(R.id.periodselector_listview);

        this.mNutrients = new ArrayList<>();
        // The list follows the enum's declaration order.
        for(NutrientType nutrientType : NutrientType.values()) {
            this.mNutrients.add(nutrientType);
        }

        this.mAdapter = new NutrientAdapter(this, this.mNutrients);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The choice is read from the tag set in getView, not from the list position.
                NutrientType selected = (NutrientType)view.getTag();
                // Stored as decimal text. For example, a type whose value is 3 is saved as "3".
                UserSettings.saveSetting(UserSettings.Setting.NutrientType, String.format("%d", selected.getValue()));

                Intent result = new Intent();
                result.putExtra(EXTRA_NUTRIENT, selected.getValue());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Both title bar buttons are hidden, leaving a row tap as the way to choose.
        super.onResume();

        this.titleBar.setLeftButtonVisibility(View.INVISIBLE);
        this.titleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Voedingsstoffen");
    }

    /**
     * Renders each nutrient with the arrow selector layout, not the layout passed to the
     * superclass constructor.
     */
    private class NutrientAdapter extends ArrayAdapter<NutrientType> {

        private Activity mActivity;
        private List<NutrientType> mItems;

        public NutrientAdapter(Activity a, List<NutrientType> items) {
            super(a, R.layout.listitem, items);
            this.mActivity = a;
            this.mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NutrientType item = this.mItems.get(position);
            View view = convertView;

            if (view == null) {
                // Only inflates when there is no recycled view; a recycled view is reused as is.
                view = mActivity.getLayoutInflater().inflate(R.layout.selector_item_arrow, null);
            }
            final TextView textView = (TextView)view.findViewById(R.id.listselector_item_textview);
            textView.setText(item.getName());
            // The tag is set on every call because a recycled view still carries the previous
            // row's nutrient.
            view.setTag(item);

            return view;
        }
    }
}
