/*
 * Syncs one day's exercise note from the server into the local note table through the DataStore
 * session. A null object means there is no note: if the parser was given a date, any stored note
 * for that day is deleted. Otherwise the note for ActivityDate is loaded or created, cleared of
 * both pending flags, given the server text and written back. It is also added as the response's
 * only item.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExerciseDayNoteParser extends JSONParser<UserExerciseDayNote>
{
    /**
     * Day whose stored note is removed when the server returns no note
     */
    private Date _date = null;

    public UserExerciseDayNoteParser()
    {
    }

    public UserExerciseDayNoteParser(Date date)
    {
        _date = date;
    }

	@Override
	public void parseJSON(JSONObject json, DataStore store) throws JSONException 
	{
		response = new ServerResponse<UserExerciseDayNote>(ServerResponseType.UserExerciseDayNote);
		
		// The response is created before this check, so a null object still yields a
		// UserExerciseDayNote response with no items.
		if (json == null)
		{
            Log.d("JSON","Parsing UserExerciseDayNote: no note found.");
            if (_date != null)
            {
                int dateInt = DateUtilities.toIntDate(_date);
                UserExerciseDayNote userExerciseDayNote = store.userExerciseDayNote(dateInt);
                if (userExerciseDayNote != null)
                {
                    store.getSession().getUserExerciseDayNoteDao().delete(userExerciseDayNote);
                }
            }
			return;
		}
		
		String id = json.getString("Id");
		
		int date = DateUtilities.parseToIntDate(stringValue(json, "ActivityDate"));
        Log.d("JSON",String.format("Parsing UserExerciseDayNote: %s - %s",id,DateUtilities.jsonDateString(date)));
		
		UserExerciseDayNote note = store.userExerciseDayNote(date);
		if (note == null)
		{
			note = new UserExerciseDayNote();
			// The server Id is set only on a new note; an existing note found by date keeps its
			// own ID.
			note.setUserExerciseDayNoteID(id);
		}
		
		//If we get the note from the server, we do not need to delete or sync
		
		note.setNeedsToBeDeleted(false);
		note.setNeedsToBeSynced(false);

		note.setExerciseDate(date);
		note.setNote(stringValue(json,"Note"));
		
		store.getSession().getUserExerciseDayNoteDao().insertOrReplace(note);
		
		response.items.add(note);
	}


}
