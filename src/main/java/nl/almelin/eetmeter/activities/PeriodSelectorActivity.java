/*
 * Lets the user pick a meal period for a given day and edit type, then opens product search for
 * that period. Which periods are offered depends on the account's useMultipleSnackPeriods flag. If
 * no account is loaded yet, onCreate requests it and the list is built when the Account response
 * arrives. A RESULT_OK from product search is passed straight back to this screen's caller and
 * this screen closes; any other result leaves the list open.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.PeriodHelper;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;

public class PeriodSelectorActivity extends BaseActivity implements IResponseHandler {
    /**
     * Request code for the product search launch; onActivityResult does not check it.
     */
    public final static int REQUEST_CODE_CONSUMPTION_EDIT = 0;

    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_DAY = "day";

    private Date mDay = null;
    private int mEditType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_periodselector);

        //get edit type
        mEditType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        //get day, defaulting to today
        mDay = DateUtilities.day(getIntent().getLongExtra(EXTRA_DAY, DateUtilities.day().getTime()));

        // The list is built only once an account is known, either now or in responseReceived.
        if(this.client().account() == null) {
            this.client().getAccount(this);
        } else {
            this.initList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.titleBar.setLeftButtonVisibility(View.INVISIBLE);
        this.titleBar.setRightButtonVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK forwards the data and closes. A cancelled search returns to this list,
        // and the base onActivityResult is not called.
        if (resultCode == RESULT_OK) {
            this.setResult(resultCode, data);
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleTracker.trackScreen(this, "Dagdeel");
    }

    private void initList() {
        List<Period> periodList = new ArrayList<>();
        int[] ids;
        // With multiple snack periods six ids are offered, in the order 1, 5, 2, 6, 3, 7.
        // Otherwise the four ids 1 to 4 are offered. Names come from PeriodHelper.
        if(this.client().account() != null && this.client().account().useMultipleSnackPeriods) {
            ids = new int[] { 1, 5, 2, 6, 3, 7 };
        } else {
            ids = new int[] { 1, 2, 3, 4 };
        }
        for(int id : ids) {
            periodList.add(new Period(id, PeriodHelper.getPeriodName(this, id)));
        }

        ListView listView = (ListView) findViewById(R.id.periodselector_listview);
        PeriodAdapter adapter = new PeriodAdapter(this, periodList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view, pos, id) -> {
            // The chosen period comes from the row's tag, which getView sets on every call.
            Period period = (Period)view.getTag();

            Intent productSearchIntent = new Intent(PeriodSelectorActivity.this, ProductSearchActivity.class);
            productSearchIntent.putExtra("period", period.period);
            productSearchIntent.putExtra(EXTRA_TYPE, mEditType);
            // The day is passed on as epoch milliseconds, the same form in which it was received.
            productSearchIntent.putExtra(EXTRA_DAY, mDay.getTime());
            startActivityForResult(productSearchIntent, REQUEST_CODE_CONSUMPTION_EDIT);
        });
    }

    /**
     * Pairs a period id with its display name for the adapter.
     */
    private class Period {
        public int period;
        public String name;

        public Period(int p, String n) {
            this.period = p;
            this.name = n;
        }
    }

    private class PeriodAdapter extends ArrayAdapter<Period> {

        private Activity mActivity;
        private List<Period> mItems;

        public PeriodAdapter(Activity a, List<Period> items) {
            super(a, R.layout.listitem, items);
            this.mActivity = a;
            this.mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Period item = this.mItems.get(position);
            View view = convertView;

            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.selector_item_arrow, null);
            }
            final TextView textView = (TextView)view.findViewById(R.id.listselector_item_textview);
            textView.setText(item.name);
            // Set on every call because recycled views keep the tag of the row they last showed.
            view.setTag(item);

            return view;
        }
    }

    @Override
    public Boolean showProgressDialog() {
        // No progress dialog is shown while the account loads.
        return false;
    }

    @Override
    public Boolean responseReceived(ServerResponse response) {
        Boolean result = false;

        // initList reads the account from the client again; if it is still null, the four-period
        // set is used.
        if (response.responseType == ServerResponse.ServerResponseType.Account) {
            this.initList();
            result = true;
        }

        return result;
    }
}
