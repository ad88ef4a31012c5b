/*
 * Lists the user's favorite products, with a side menu, an info button in the title bar and
 * pull-to-refresh. Favorites are fetched through the service client when the activity starts, on a
 * swipe and whenever a child screen returns. responseReceived stores the list, and loadMyFavorites
 * rebuilds the rows and sets a new adapter. Tapping a favorite opens its edit screen. A long press
 * asks to confirm and then sends a delete, and the delete confirmation triggers another fetch.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.about.AboutMyFavoritesActivity;
import nl.almelin.eetmeter.activities.consumptionedit.ConsumptionEditBaseActivity;
import nl.almelin.eetmeter.adapters.SortableProductAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.FavoriteRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;
import nl.almelin.eetmeter.listrows.TextRow;
import nl.almelin.eetmeter.views.TitleBarView;

public class MyFavoritesActivity extends MenuActivity implements IResponseHandler {
	/**
	 * Null until the first favorites list arrives; while null, loadMyFavorites builds no header or
	 * favorite rows.
	 */
	ArrayList<Favorite> mFavorites;

	private final int REQUEST_CODE_NEW_PRODUCT = 0;
	private ListView mListView = null;

	private SortableProductAdapter mProductAdapter = null;

	/**
	 * The same list is handed to the adapter and read by both click handlers, so a list position
	 * maps straight to an index here.
	 */
	private List<BaseTableRow> mRows = new ArrayList<BaseTableRow>();

	private SwipeRefreshLayout mSwipeRefresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myfavorites);

		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

		mListView = (ListView) findViewById(R.id.myfavorites_listview);
		mListView.setOnItemClickListener(mListViewItemClicked);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(mListViewItemClickedLong);

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setRightButtonVisibility(View.VISIBLE);
		ImageButton rightButton = titleBar.getRightButton();

		//Pressed image
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the empty set for the normal
		// image must be added last or it would hide the pressed and focused images.
		states.addState(new int[]{android.R.attr.state_pressed},
				getResources().getDrawable(R.drawable.info_selected));

		//Selected image
		states.addState(new int[]{android.R.attr.state_focused},
				getResources().getDrawable(R.drawable.info_selected));

		//Normal image
		states.addState(new int[]{},
				getResources().getDrawable(R.drawable.info));
		rightButton.setImageDrawable(states);
		// No favorites are loaded yet, so this only clears the rows and adds a spacer; no adapter
		// is set until the first list arrives.
		loadMyFavorites();
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, AboutMyFavoritesActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		client().getFavorites(this, true);
	}
	
	@Override
	protected void onResume() {
		mSettingsCollapsed = false;
		super.onResume();
		
		// finish() does not end this method, so the lines below still run.
		if (dataStore() == null) {
			this.finish();
		}

		setSelectedMenuItem(MenuItemType.SettingsMyFavorites);
		mTitleBar.setRightButtonVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		
		// Any returning child screen, whatever its request or result code, triggers a reload.
		client().getFavorites(this, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		GoogleTracker.trackScreen(this, "Mijn favorieten");

		// Fetching from onStart reloads the list each time the activity comes back into view, and
		// the base refresh runs as well.
		onRefresh();
	}
	
	@Override
	public Boolean responseReceived(ServerResponse response) {
		// Every response stops the swipe spinner, including types not handled here.
		mSwipeRefresh.setRefreshing(false);

		switch (response.responseType) {
			case FavoriteList:
				mFavorites = response.items;
				loadMyFavorites();
				return true;
			case FavoriteDeleteConfirmation:
				// After a delete the whole list is fetched again instead of removing the entry
				// locally.
				client().getFavorites(this, false);				
				return true;
			default:
				return false;
		}
	}

	@Override
	public Boolean showProgressDialog() {
		// A progress dialog is shown unless the swipe spinner already signals loading; the null
		// check covers calls made before the list view is set up.
		return mListView == null || !mSwipeRefresh.isRefreshing();
	}
	
	private AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	      // Spacer, header and text rows also have positions here; only favorite rows react.
	      BaseTableRow row = mRows.get(position);
	      
	      if (row instanceof FavoriteRow) {
		      Favorite favorite = ((FavoriteRow)row).favorite;
		      Intent intent = ConsumptionEditBaseActivity.getIntentForFavoriteEdit(MyFavoritesActivity.this, favorite); 
		      
		      // The edit intent can be null, in which case nothing is opened.
		      if (intent != null) {
				  // onActivityResult reloads the favorites whatever this request code is.
				  startActivityForResult(intent, 1);
	      		}
		    }
		}
	};
	
	private AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	    	// The toast appears on every long press, even on rows that are not favorites.
	    	Toast toast = Toast.makeText(getApplicationContext(), "Long klik!", Toast.LENGTH_SHORT);
	    	toast.show();
	    	
	    	BaseTableRow row = mRows.get(position);
	    	
	      
	      if (row instanceof FavoriteRow) {
		      final Favorite favorite = ((FavoriteRow)row).favorite;
		      AlertDialog dialog = new AlertDialog.Builder(MyFavoritesActivity.this).create();
		      dialog.setMessage(String.format(getString(R.string.deleteConfirmation), favorite.productName));
			  dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  client().deleteFavorite(favorite.entityId, MyFavoritesActivity.this);
					  dialog.dismiss();
				  }
			  });
			  dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
				  }
			  });
		      
		      dialog.setCancelable(true);
			  dialog.show();
			  
			  
	      		// Returning true consumes the long press; for other rows false is returned and the
	      		// press is not consumed.
	      		return true;
		    }
	      
	      return false;
	      
		}
	};
	
	
	/**
	 * Rebuilds the rows as a spacer, a header, then either a no-favorites text row or one row per
	 * favorite, and a closing spacer; for example two favorites give five rows.
	 */
	private void loadMyFavorites() {
		mRows.clear();
		
		mRows.add(new SpacerTableRow(R.color.White));
		
		if (mFavorites == null) {
			return;
		}
		
		mRows.add(new HeaderTableRow(R.string.HeaderFavorites));

		if (mFavorites.isEmpty()) {
			mRows.add(new TextRow(getResources().getString(R.string.NoFavorites)));
		} else {
			for (Favorite favorite : mFavorites) {
				mRows.add(new FavoriteRow(favorite));
			}
		}
		
		mRows.add(new SpacerTableRow(R.color.White));

		// A new adapter is created on each rebuild instead of notifying the existing one.
		mProductAdapter = new SortableProductAdapter(this, mRows);
		mListView.setAdapter(mProductAdapter);
	}
}
