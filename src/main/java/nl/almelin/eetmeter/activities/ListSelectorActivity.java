package nl.almelin.eetmeter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.ListSelectorAdapter;
import nl.almelin.eetmeter.views.ListSelectorItem;
import nl.almelin.eetmeter.views.TitleBarView;

/*
    This activity shows a list and returns the selected item 
    You need to supply the selectable options, the currently selected item and pass back the result
    You can use getIntent to get the proper Intent
 */

public class ListSelectorActivity extends BaseActivity {

    // Datamembers
    private ListSelectorAdapter mAdapter = null;
    private ListView mListView = null;

    private TitleBarView mTitleBar = null;

    private String[] mKeys = null;
    private String[] mTexts = null;

    // Methods
    public static Intent getIntent(Context context, String title, ArrayList<ListSelectorItem> itemsToSelectFrom) {
        Intent result = new Intent(context, ListSelectorActivity.class);

        // Parse to keys / texts
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        for (ListSelectorItem item : itemsToSelectFrom) {
            keys.add(item.key);

            String text = item.text;
            if (item.description != null) {
                // A description is added on its own line under the text, for example
                // "Bread:\nWholemeal".
                text = String.format(Locale.US, "%s:\n%s", text, item.description);
            }

            texts.add(text);

            // If more than one item is selected, the last one wins, because each putExtra
            // overwrites the one before.
            if (item.selected) {
                // Preselect this item
                result.putExtra("selectedKey", item.key);
            }
        }

        // Add the other data
        result.putExtra("title", title);

        // Convert list to arrays (for Bundle)
        String[] valuesKeys = new String[itemsToSelectFrom.size()];
        String[] valuesTexts = new String[itemsToSelectFrom.size()];
        valuesKeys = keys.toArray(valuesKeys);
        valuesTexts = texts.toArray(valuesTexts);

        // Put in Intent
        result.putExtra("keys", valuesKeys);
        result.putExtra("texts", valuesTexts);
        return result;
    }

    // Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listselector);

        mListView = findViewById(R.id.listselector_listview);

        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftButtonVisibility(View.INVISIBLE);
        mTitleBar.setRightButtonVisibility(View.INVISIBLE);
        mTitleBar.setText(getIntent().getStringExtra("title"));

        // Read data carried with Intent
        mKeys = getIntent().getStringArrayExtra("keys");
        mTexts = getIntent().getStringArrayExtra("texts");
        String selectedKey = getIntent().getStringExtra("selectedKey");

        // Translate to items
        ArrayList<ListSelectorItem> items = new ArrayList<ListSelectorItem>();
        // Assumes "keys" and "texts" are the same length, which getIntent always produces.
        for (int i = 0; i < mKeys.length; i++) {
            ListSelectorItem item = new ListSelectorItem(mKeys[i], mTexts[i]);
            // TextUtils.equals is null-safe, so when no key was preselected every item is left
            // unselected.
            item.selected = TextUtils.equals(item.key, selectedKey);

            items.add(item);
        }

        // Set-up listview
        mAdapter = new ListSelectorAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is read from the row view's tag, not from the position, so it depends on
                // the adapter storing the key there.
                String selectedKey = (String) view.getTag();

                // Pass over the selected result
                Intent intent = new Intent();
                intent.putExtra("key", selectedKey);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
