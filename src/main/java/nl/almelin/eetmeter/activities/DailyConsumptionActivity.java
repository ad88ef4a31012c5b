/*
 * Lists the user's daily consumptions grouped under meal-period headers; a tap opens an edit
 * screen and a long press asks to delete. onResume fills the list from the data store, or asks the
 * server when the store holds none, and server replies for the list or the account rebuild it
 * through responseReceived. loadConsumptions builds mRows and a fresh adapter over it. The click
 * handlers look rows up in mRows by list position. Deleting a row marks the consumption deleted in
 * the data store and removes the row from the adapter.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.PeriodHelper;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.consumptionedit.ConsumptionEditBaseActivity;
import nl.almelin.eetmeter.adapters.MyDiaryAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FooterRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryConsumptionRow;
import nl.almelin.eetmeter.listrows.MyDiaryPeriodHeaderRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.TextRow;

public class DailyConsumptionActivity extends MenuActivity implements IResponseHandler
{
  /**
   * These request codes tell results apart in onActivityResult; only the period selector result
   * triggers a reload there.
   */
  private final int REQUEST_CODE_PERIOD_SELECTOR = 1;
  private final int REQUEST_CODE_DAILYCONSUMPTION_EDIT = 2;

  private SwipeRefreshLayout mSwipeRefresh;
  private ListView mListView;
  private MyDiaryAdapter mAdapter = null;
  private List<DailyConsumption> mDailyConsumptions = new ArrayList<>();
  private Button mEditButton;
  private ArrayList<BaseTableRow> mRows = new ArrayList<>();

  @Override public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_dailyconsumption);

    mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

    mListView = (ListView) this.findViewById(R.id.dailyconsumption_listview);
    mListView.setOnItemClickListener(mListViewItemClicked);

    mListView.setLongClickable(true);
    mListView.setOnItemLongClickListener(mListViewItemClickedLong);

    mEditButton = (Button) findViewById(R.id.edit);
    mEditButton.setOnClickListener(mEditClicked);
  }

  @Override protected void onResume()
  {
    mSettingsCollapsed = false;
    super.onResume();

    if ( dataStore() == null )
    {
      finish();
      return;
    }

    setSelectedMenuItem( MenuItemType.SettingsDailyConsumptions );

    // An empty store triggers a server fetch whose reply rebuilds the list, so an account with no
    // daily consumptions asks the server again on every resume.
    if (dataStore().dailyConsumptions().size() == 0)
    {
      client().getDailyConsumptions(this);
    }
    else
    {
      loadConsumptions();
    }
  }

  @Override
  protected void onRightButtonClicked()
  {
    super.onRightButtonClicked();

    Intent intent = new Intent(this, PeriodSelectorActivity.class);
    intent.putExtra("type", 1);
    startActivityForResult(intent, REQUEST_CODE_PERIOD_SELECTOR);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Returning from any started activity also runs onResume, which reloads the list whenever the
    // store is not empty.
    if ( requestCode == REQUEST_CODE_PERIOD_SELECTOR && resultCode == Activity.RESULT_OK )
    {
      // Reload data
      loadConsumptions();
    }
  }

  @Override
  protected void onRefresh()
  {
    super.onRefresh();

    // Pull-to-refresh always refetches; the spinner is stopped in responseReceived when any reply
    // arrives.
    client().getDailyConsumptions( this );
  }

  @Override protected void onStart()
  {
    super.onStart();
    GoogleTracker.trackScreen(this, "Dagelijkse consumpties");
  }

  /* ******************************
  *   Listview
  *********************************/

  private View.OnClickListener mEditClicked = new View.OnClickListener()
  {
    public void onClick(final View v)
    {
      // Toggle edit mode
      setEditMode(!isInEditMode());
      // The button text follows the resulting mode; while no adapter exists the mode stays off, so
      // the text shows delete.
      updateEditButtonText(isInEditMode());
    }
  };

  /**
   * mAdapter is created only in loadConsumptions; pressing edit before the data has loaded does
   * nothing.
   */
  public void setEditMode( boolean value )
  {
    if (mAdapter == null) return;
    mAdapter.setEditMode( value );
    mAdapter.notifyDataSetChanged();
  }

  public boolean isInEditMode()
  {
    return mAdapter != null && mAdapter.isInEditMode();
  }

  private void updateEditButtonText( boolean value )
  {
    mEditButton.setText(value ? R.string.bottom_bar_done : R.string.bottom_bar_delete);
  }

  private void loadConsumptions()
  {
    // The account decides which period grouping is used. Without it the list is not built; the
    // account is fetched, and its reply calls loadConsumptions again.
    if (client().account() == null)
    {
      client().getAccount(this);
      return;
    }

    mRows = new ArrayList<>();

    mDailyConsumptions = dataStore().dailyConsumptions();

    ArrayList<Integer> periodsToShow = new ArrayList<Integer>();

    Integer[] list = new Integer[0];

    // Add the rows

    mRows.add( new SpacerTableRow( R.color.White ) );
    mRows.add(new HeaderTableRow(R.string.HeaderDailyConsumptions));

    if (mDailyConsumptions.size() > 0)
    {
      // Add header rows
      if (client().account() != null && client().account().useMultipleSnackPeriods)
        list = new Integer[] { 1, 5, 2, 6, 3, 7 };
      else
        list = new Integer[] { 1, 2, 3, 4 };

      // Step 1: check which periods to show
      for (Integer period : list)
      {
        for (DailyConsumption c : mDailyConsumptions)
        {
          // Step 1 keeps a period, in list order, when at least one consumption matches it; the
          // break adds each period once. With the four-period list, period 4 collects every period
          // of 4 or above, and with the snack list, period 7 also collects period 4. For example,
          // consumptions in periods 2 and 6 without multiple snack periods give the headers 2 and
          // 4.
          if (period.intValue() == c.getPeriod().intValue() ||
                  (period == 4 && c.getPeriod() >= 4) ||
                  (period == 7 && c.getPeriod() == 4))
          {
            // Add this period to the list
            periodsToShow.add(period);
            break; // break out of this loop
          }
        }
      }

      // Step 2: populate the table rows
      boolean unsurePopulationValues = false;

      for ( Integer period : periodsToShow )
      {
        String name = PeriodHelper.getPeriodName(DailyConsumptionActivity.this, period);

        mRows.add(new MyDiaryPeriodHeaderRow(period, name));

        for (DailyConsumption c : mDailyConsumptions)
        {
          // This must match the test in step 1, or a header would appear with no rows under it, or
          // rows would be left out.
          if (Objects.equals(c.getPeriod(), period) ||
                  (period == 4 && c.getPeriod() >= 4) ||
                  (period == 7 && c.getPeriod() == 4))
          {
            DecimalFormat fmt = new DecimalFormat("#.##");

            String productName = "";
            // The general label replaces a missing brand only when a visible preparation method is
            // appended; otherwise the brand name is used as it is.
            String propertyName = c.getBrandName() == null ? getString(R.string.general) : c.getBrandName();

            if (c.getPreparationMethodName() != null && !ServiceClient.isHiddenPreparationMethod(c.getPreparationMethodName()))
            {
              productName = String.format("%s - %s", propertyName, c.getPreparationMethodName());
            }
            else
            {
              productName = c.getBrandName();
            }

            // A consumption with an own product unit is flagged on its row and adds a footer about
            // nutrient values that may not be certain.
            boolean isOwn = (c.getOwnProductUnitID() != null);

            if (isOwn)
              unsurePopulationValues = true;

            // The amount is shown with at most two decimals, using the default locale's separator.
            // For example, 2.0 shows as "2", 1.5 as "1.5" and 0.333 as "0.33".
            mRows.add(new MyDiaryConsumptionRow(c.getProductName(), productName, fmt.format(c.getAmount()) + " " + c.getUnitName(), "", c.getDailyConsumptionID(), isOwn));
          }
        }
      }

      if (unsurePopulationValues)
      {
        mRows.add( new SpacerTableRow( R.color.White ) );
        mRows.add( new FooterRow(getString(R.string.unsureNutientValues), true) );
      }
    }
    else
    {
      mRows.add( new TextRow(this.getString(R.string.nodailyconsumptions)) );
    }



    // Attach the adapter to your ListView
    mAdapter = new MyDiaryAdapter(this, mRows);
    mListView.setAdapter(mAdapter);
  }

  // Called when tapping on a row
  private AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long l)
    {
      Class c = MyDiaryConsumptionRow.class;
      final BaseTableRow row = mRows.get(position);
      // Only consumption rows react to taps; spacer, header, period header, text and footer rows
      // are ignored.
      if ( !c.isInstance(row) ) return;

      // In edit mode a tap does the same as a long press and asks to delete.
      if (row.isInEditMode())
      {
        mListViewItemClickedLong.onItemLongClick(parent, view, position, l);
        return;
      }

      // Get the dailyconsumption & start the edit view
      MyDiaryConsumptionRow r = (MyDiaryConsumptionRow)row;
      // The row holds only the consumption id, so the full consumption is looked up in the data
      // store.
      DailyConsumption c2 = dataStore().dailyConsumption(r.consumptionId);

      // We want to open the right edit screen for this consumption
      Intent intent = ConsumptionEditBaseActivity.getIntentForDailyConsumption(DailyConsumptionActivity.this, c2);
      // No edit screen fits this consumption, so the tap does nothing.
      if (intent == null)
      {
        return;
      }
      startActivityForResult(intent, REQUEST_CODE_DAILYCONSUMPTION_EDIT);
    }
  };

  // Called when long tapping on a row
  private AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener()
  {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long l)
    {
      Class c = MyDiaryConsumptionRow.class;
      final BaseTableRow baseRow = mRows.get(position);
      if ( !c.isInstance(baseRow) ) return false;
      final MyDiaryConsumptionRow row = (MyDiaryConsumptionRow)baseRow;

      // Show a dialog asking to delete this item
      String message = DailyConsumptionActivity.this.getString(R.string.deleteConfirmation);
      AlertDialog dialog = new AlertDialog.Builder(DailyConsumptionActivity.this).create();

      // The confirmation text is a format string filled with the row's product name.
      dialog.setMessage(String.format(message, row.productName));
      dialog.setButton(AlertDialog.BUTTON_POSITIVE, DailyConsumptionActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // The consumption is only marked deleted in the store, and the row is removed from the
          // adapter, so the list updates without a reload.
          dataStore().markDailyConsumptionDeleted(row.consumptionId);
          mAdapter.remove(row);
          dialog.dismiss();
        }
      });

      dialog.setButton(AlertDialog.BUTTON_NEGATIVE, DailyConsumptionActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      });
      dialog.setCancelable(true);
      dialog.show();

      // Returning true consumes the long press, so no click is delivered after it.
      return true;
    }
  };

  public Boolean responseReceived(ServerResponse response)
  {
    // The refresh spinner is stopped on every reply, including types that are not handled here.
    mSwipeRefresh.setRefreshing(false);
    switch (response.responseType)
    {
      // Both replies rebuild the list from the data store: an account reply because
      // loadConsumptions was waiting for the account, and a list reply because new consumptions
      // arrived.
      case Account: loadConsumptions(); return true;
      case DailyConsumptionList: loadConsumptions(); return true;
    }
    return false;
  }

  public Boolean showProgressDialog() { return false; }

}
