/*
 * Shows the user's daily exercises as list rows, and lets the user add, open or delete them.
 * onResume, each OK result from a child screen and each server list response all call
 * loadDailyExercises, which rebuilds the rows from the local data store. The click listeners read
 * rows by list position from mRows, so mRows and the adapter built from it must always be replaced
 * together. In edit mode a tap on an exercise row opens the same delete prompt as a long press. A
 * delete marks the exercise in the data store and then rebuilds the list at once.
 */
package nl.almelin.eetmeter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.almelin.eetmeter.GoogleTracker;
import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.adapters.MyExercisesDiaryAdapter;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dataobjects.DailyExerciseUtil;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.HeaderTableRow;
import nl.almelin.eetmeter.listrows.MyDiaryTextRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiarySubHeaderRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryUserExerciseRow;
import nl.almelin.eetmeter.listrows.SpacerTableRow;

public class DailyExerciseActivity extends MenuActivity implements IResponseHandler {

	/**
	 * Shared by the search and edit screens, so an OK result from either one reloads the list.
	 */
	private final int REQUEST_CODE_DAILYEXERCISE_EDIT = 1;

	private SwipeRefreshLayout mSwipeRefresh;
	private MyExercisesDiaryAdapter mAdapter = null;
	private ListView mListView;
	/**
	 * Replaced by each load with the data store's current list; only used there to build the rows.
	 */
	private List<DailyExercise> mDailyExercises = new ArrayList<DailyExercise>();

	/**
	 * Position i in the list view is index i here, because the adapter is built from this same
	 * list.
	 */
	private ArrayList<BaseTableRow> mRows = new ArrayList<BaseTableRow>();

	private Button mEditButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailyexercises);

		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

		mSwipeRefresh.setOnRefreshListener(onSwipeRefreshListener);

		mListView = (ListView) findViewById(R.id.dailyconsumption_listview);
		mListView.setOnItemClickListener(mListViewItemClicked);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(mListViewItemClickedLong);

		mEditButton = (Button) findViewById(R.id.edit);
		mEditButton.setOnClickListener(mEditClicked);

	}

	@Override
	protected void onResume() {
		// Reset before super.onResume, so the base class sees the expanded state as it resumes.
		mMyExercisesCollapsed = false;
		super.onResume();
		// Without a data store the screen cannot load rows; finish() does not return, so return
		// here to skip loading below, which relies on dataStore().
		if (dataStore() == null) {
			finish();
			return;
		}

		// Runs only after the data store check, so the menu is never marked for a screen that is
		// finishing.
		setSelectedMenuItem(MenuItemType.MyExercisesDailyExercises);

		loadDailyExercises();

	}

	@Override
	protected void onRightButtonClicked() {
		super.onRightButtonClicked();

		Intent intent = new Intent(this, ExerciseSearchActivity.class);

		// The search screen receives type 1; the row editor below is given the same value.
		intent.putExtra("type", 1);
		startActivityForResult(intent, REQUEST_CODE_DAILYEXERCISE_EDIT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DAILYEXERCISE_EDIT && resultCode == RESULT_OK) {
			loadDailyExercises();
		}
	}

	private View.OnClickListener mEditClicked = new View.OnClickListener() {

		public void onClick(View v) {
			// Needs mAdapter, which exists only once loadDailyExercises has run in onResume.
			setEditMode(!isInEditMode());
			updateEditButtonText(isInEditMode());
		}
	};

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// The answer arrives in responseReceived, which turns off the refresh spinner and reloads
		// the rows.
		client().getDailyExercises(this);
	}

	private AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int i, long l) {

			// Spacer, header, sub-header and text rows ignore taps; only exercise rows act.
			if (MyExercisesDiaryUserExerciseRow.class.isInstance(mRows.get(i))) {

				BaseTableRow bRow = mRows.get(i);
				if (bRow.isInEditMode()) {
					// In edit mode a tap is passed to the long-press handler, so it shows the
					// delete prompt instead of opening the editor.
					mListViewItemClickedLong.onItemLongClick(parent, v, i, l);
					return;
				}

				final MyExercisesDiaryUserExerciseRow row = (MyExercisesDiaryUserExerciseRow) bRow;

				Intent intent = new Intent(DailyExerciseActivity.this, UserExerciseEditActivity.class);
				// The daily exercise ID travels as the extra "id"; the editor's OK result reloads
				// the list through onActivityResult.
				intent.putExtra("id", row.userExerciseId);
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUEST_CODE_DAILYEXERCISE_EDIT);
			}

		}

	};

	private AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int i, long l) {
			if (MyExercisesDiaryUserExerciseRow.class.isInstance(mRows.get(i))) {

				final MyExercisesDiaryUserExerciseRow row = (MyExercisesDiaryUserExerciseRow) mRows.get(i);
				AlertDialog dialog = new AlertDialog.Builder(DailyExerciseActivity.this).create();
				String message = String.format(getString(R.string.deleteConfirmation),
						row.exerciseName);
				dialog.setMessage(message);

				// Confirming marks the exercise deleted in the local store and reloads at once, so
				// the row disappears without a server round trip.
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dataStore().markDailyExerciseDeleted(row.userExerciseId);
						loadDailyExercises();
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

				// Returning true consumes the long press for exercise rows; false lets other rows
				// fall back to normal click handling.
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		GoogleTracker.trackScreen(this, "Dagelijkse activiteiten");
	}

	public void setEditMode(boolean editMode) {
		mAdapter.setEditMode(editMode);
		mAdapter.notifyDataSetChanged();
	}

	public boolean isInEditMode() {
		return mAdapter.isInEditMode();
	}

	private void updateEditButtonText(boolean isEdit) {
		// The label shows "done" while deleting is active and "delete" otherwise, matching the
		// next press's effect.
		mEditButton.setText(isEdit ? R.string.bottom_bar_done : R.string.bottom_bar_delete);
	}

	private void loadDailyExercises() {

		// A new list, not a cleared one, so the old adapter keeps its rows until the new adapter
		// is set below.
		mRows = new ArrayList<BaseTableRow>();
		mDailyExercises = dataStore().dailyExercises();

		// Every load starts with a white spacer and the section header. Then either a column
		// sub-header with one row per exercise follows, or a single "no exercises" text row.
		mRows.add(new SpacerTableRow(R.color.White));
		mRows.add(new HeaderTableRow(R.string.HeaderDailyActivities));

		if (mDailyExercises.size() > 0) {

			mRows.add(new MyExercisesDiarySubHeaderRow());
			String columnDuration = this.getString(R.string.listitem_myexercisesdiary_column_duration);

			for (DailyExercise exercise : mDailyExercises) {
				int duration = exercise.getDurationInMinutes();
				// The duration in minutes fills the localized column text, for example 30 gives
				// that string formatted with 30. The days text comes from DailyExerciseUtil.
				mRows.add(new MyExercisesDiaryUserExerciseRow(exercise.getExerciseName(), String.format(columnDuration, duration), "",
						exercise.getDailyExerciseID(), 0, DailyExerciseUtil.getDaysString(exercise)));
			}
		} else {
			mRows.add(new MyDiaryTextRow(this.getString(R.string.nodailyexercises)));
		}

		// A fresh adapter on every load resets whatever edit state the previous adapter held.
		mAdapter = new MyExercisesDiaryAdapter(this, mRows);

		mListView.setAdapter(mAdapter);
	}

	@Override
	public Boolean responseReceived(ServerResponse response) {
		// The spinner stops for every response type, including the ones that are not handled.
		mSwipeRefresh.setRefreshing(false);
		boolean result = false;
		switch (response.responseType) {
		case DailyExerciseList:
			loadDailyExercises();
			// True only for DailyExerciseList; every other response type returns false.
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public Boolean showProgressDialog() {
		return false;
	}
}
