/*
 * Shows one day's exercise diary as an editable list: tapping an exercise row opens its edit
 * screen, tapping the header row opens the day note editor, and a long press asks whether to
 * delete the exercise. A tap while in edit mode also asks to delete. Data comes in through the
 * service client. onRefresh either triggers a sync or requests the day's exercises and note, and
 * responseReceived stores the results and rebuilds the list through loadUserExercises. Results
 * from the edit screens come back through onActivityResult, keyed by the two request codes. The
 * adapter's edit mode is kept across every rebuild, and the host activity's buttons are updated to
 * match the data.
 */
package nl.almelin.eetmeter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.IResponseHandler;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServiceClient;
import nl.almelin.eetmeter.dataobjects.UserExercise;
import nl.almelin.eetmeter.listrows.BaseTableRow;
import nl.almelin.eetmeter.listrows.MyExercisesDiaryUserExerciseRow;
import nl.almelin.eetmeter.listrows.SelectableTextHeaderTableRow;

public class MyExercisesDiaryInteractivePage extends MyExercisesDiaryBasePage implements IResponseHandler, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Request code used when opening the exercise edit screen and matched again in
	 * onActivityResult, where an OK result refetches the day's exercises.
	 */
	public static final int REQUEST_CODE_EXERCISE_EDIT = 3;
	private static final int REQUEST_CODE_EDIT_NOTE = 4;

	private AdapterView.OnItemClickListener mListViewItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			try {
				BaseTableRow row = mAdapter.getRows().get(position);
				Class<MyExercisesDiaryUserExerciseRow> c = MyExercisesDiaryUserExerciseRow.class;

				// Only exercise rows and the selectable header row react to a tap; any other row
				// is ignored.
				if (c.isInstance(row)) {
					// In edit mode a tap is handled as a long press, so the delete confirmation
					// appears instead of the editor.
					if (row.isInEditMode()) {
						mListViewItemClickedLong.onItemLongClick(arg0, arg1, position, arg3);
					} else {
						UserExercise userExercise = getUserExercise(((MyExercisesDiaryUserExerciseRow) row).userExerciseId);

						if (userExercise.getExerciseID() != null) {
							Intent intent = new Intent(getActivity(), UserExerciseEditActivity.class);
							intent.putExtra("id", userExercise.getUserExerciseID());
							// The entry stores its date as an int date; it is turned into a Date
							// and passed as epoch milliseconds.
							intent.putExtra("day", DateUtilities.fromIntDate(userExercise.getDate()).getTime());
							intent.putExtra("exercise_id", userExercise.getExerciseID());
							intent.putExtra("amount", userExercise.getDurationInMinutes());
							intent.putExtra("type", 0);
							startActivityForResult(intent, REQUEST_CODE_EXERCISE_EDIT);
						}
					}
				} else if (row instanceof SelectableTextHeaderTableRow) {
					Intent intent = new Intent(getActivity(), EditUserExerciseDayNoteActivity.class);
					// When the day has no note yet, only the date is sent to the note editor.
					if (mNote != null) {
						intent.putExtra("id", mNote.getUserExerciseDayNoteID());
					}
					intent.putExtra("date", DateUtilities.toIntDate(mDay));
					startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE);
				}
			} catch (Exception e) {
				// Any failure while handling a tap reloads the list; if the data store is gone,
				// the host activity is closed instead.
				if (dataStore() == null) {
					getActivity().finish();
					return;
				}
				loadUserExercises();
			}
		}
	};

	protected ServiceClient client() {
		return MyApplication.getApplication().getClient();
	}

	private AdapterView.OnItemLongClickListener mListViewItemClickedLong = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			BaseTableRow row = mAdapter.getRows().get(position);

			if (row instanceof MyExercisesDiaryUserExerciseRow) {
				final MyExercisesDiaryUserExerciseRow userExerciseRow = (MyExercisesDiaryUserExerciseRow) row;
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.setMessage(String.format(getString(R.string.deleteConfirmation), userExerciseRow.exerciseName));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request is sent, but the list is updated right away by
						// dropping the entry locally and rebuilding, without waiting for a server
						// reply; responseReceived has no case for the delete.
						client().deleteUserExercise(userExerciseRow.userExerciseId, MyExercisesDiaryInteractivePage.this);
						UserExercise userExercise = getUserExercise(userExerciseRow.userExerciseId);
						if (userExercise != null) {
							mUserExercises.remove(userExercise);
						}
						loadUserExercises();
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
	 * Arguments are kept by the system when it recreates the fragment, unlike constructor
	 * parameters.
	 */
	public static MyExercisesDiaryInteractivePage newInstance(Date date) {
		MyExercisesDiaryInteractivePage page = new MyExercisesDiaryInteractivePage();
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", date);
		page.setArguments(bundle);
		return page;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		mListView.setOnItemClickListener(mListViewItemClicked);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(mListViewItemClickedLong);
        mSwipeRefresh.setOnRefreshListener(this);
        // Loads the day as soon as the view exists.
        onRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads each time the page becomes visible, so changes made while it was hidden show up.
        if (isVisibleToUser) {
            onRefresh();
        }
    }

	@Override
    public void setDay(Date date) {
        super.setDay(date);
        // A hidden page is not reloaded here; it reloads through setUserVisibleHint once it
        // becomes visible.
        if (getUserVisibleHint()) onRefresh();
	}

	@Override
	protected void loadUserExercises() {
		// Read before the base class rebuilds the list so the user's edit mode can be restored
		// afterwards; on the first load there is no adapter yet, so edit mode starts off.
		boolean wasInEditMode = mAdapter != null && mAdapter.isInEditMode();

		super.loadUserExercises();

		// After restoring edit mode, the daily exercises button is shown only when the store has
		// daily exercises for this day that are not yet in the diary, and the edit button only
		// when the day has at least one exercise.
		mAdapter.setEditMode(wasInEditMode);
		((MyExercisesDiaryActivity) getActivity()).setDailyExercisesButtonVisible(dataStore().dailyExercises(mDay).size() > 0 && !hasDailyExercises());
		((MyExercisesDiaryActivity) getActivity()).setEditButtonVisible(mUserExercises.size() > 0);
	}

	@Override
	public void onRefresh() {
		// When local changes are waiting, a sync is started instead of a fetch, and the swipe
		// spinner is stopped at once.
		if (client().hasItemsToSync()) {
			client().triggerSync(this);
			mSwipeRefresh.setRefreshing(false);
		} else {
			// Both requests answer separately in responseReceived, and each answer rebuilds the
			// list.
			client().getUserExercises(mDay, this);
			client().getUserExerciseDayNote(mDay, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);

		switch (requestCode) {
			case REQUEST_CODE_EXERCISE_EDIT:
				// A cancelled edit changes nothing, so no refetch is made.
				if (responseCode == Activity.RESULT_OK) {
					// Refresh list
					client().getUserExercises(mDay, this);
				}

				break;

			case REQUEST_CODE_EDIT_NOTE:
				if (responseCode == Activity.RESULT_OK) {
					// The edited note is read back from the local data store, not from the server.
					mNote = dataStore().userExerciseDayNote(DateUtilities.toIntDate(mDay));
					loadUserExercises();
				}

				break;
		}
	}

	public void addDailyConsumptions() {
		try {
			// Any exception from the request is ignored; the list is rebuilt from the current data
			// either way.
			client().addDialyActivitiesToDiary(mDay, this);
		} catch (Exception e) {
		}

		loadUserExercises();
	}

	@Override
	public Boolean responseReceived(ServerResponse response) {
		// Every response stops the swipe spinner, including types not handled below.
		mSwipeRefresh.setRefreshing(false);

		boolean result = false;
		switch (response.responseType) {
			case UserExerciseDayNote:
				mNote = dataStore().userExerciseDayNote(DateUtilities.toIntDate(mDay));
				loadUserExercises();
				result = true;
				break;
			case UserExerciseList:
				// The day's list is replaced as a whole by the items in the response.
				mUserExercises = response.items;

				loadUserExercises();

				result = true;
				break;
			default:
				break;
		}

		// Returns true only for the note and exercise list responses; any other type is reported
		// as not handled.
		return result;
	}

	@Override
	public Boolean showProgressDialog() {
		return true;
	}

	public void setEditMode(boolean editMode) {
		mAdapter.setEditMode(editMode);
		// The adapter is told its data changed so the rows are redrawn in the new mode.
		mAdapter.notifyDataSetChanged();
	}

	public boolean isInEditMode() {
		return mAdapter.isInEditMode();
	}
}
