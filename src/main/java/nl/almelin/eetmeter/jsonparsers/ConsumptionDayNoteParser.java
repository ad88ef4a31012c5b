/*
 * Syncs a single day note from the server into local storage and marks it as not pending. A null
 * parent means the server has no note; if the parser was built with a date, the local note for
 * that day is then deleted. Otherwise the note is looked up by its ConsumptionDate, created with
 * the server Id if it is absent, filled in and written with insertOrReplace. The response carries
 * only its type and no item.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionDayNoteParser extends JSONParser<ConsumptionDayNote>
{
    /**
     * Day whose local note is removed when the server sends no note; it stays null with the
     * no-argument constructor, and then nothing is deleted.
     */
    private Date _date = null;

    public ConsumptionDayNoteParser()
    {
    }

    public ConsumptionDayNoteParser(Date date)
    {
        this._date = date;
    }

    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        response = new ServerResponse<ConsumptionDayNote>(ServerResponse.ServerResponseType.ConsumptionDayNote);

        if (parent == null)
        {
            Log.d("JSON", "Parsing ConsumpionDayNote: no note found.");

            // Fetch and delete local note because we have none on the server
            if (_date != null)
            {
                int intDate = DateUtilities.toIntDate(_date);

                ConsumptionDayNote localNote = dataStore.consumptionDayNote(intDate);

                if (localNote != null)
                {
                    dataStore.getSession().getConsumptionDayNoteDao().delete(localNote);
                }
            }

            return;
        }

        Log.d("JSON", String.format("Parsing ConsumpionDayNote: %s - %s", parent.getString("Id"), DateUtilities.jsonDateString(DateUtilities.parseToIntDate(stringValue(parent, "ConsumptionDate")))));

        // Notes are matched by day, not by Id, so an existing note for the same day keeps its own
        // ID even if the server Id differs.
        int intDate = DateUtilities.parseToIntDate(stringValue(parent, "ConsumptionDate"));

        ConsumptionDayNote localNote = dataStore.consumptionDayNote(intDate);

        if (localNote == null)
        {
            localNote = new ConsumptionDayNote();

            // Use server ID for local note
            localNote.setConsumptionDayNoteID(parent.getString("Id"));
        }

        // Clearing both flags marks the stored note as matching the server copy, so it no longer
        // counts as pending deletion or sync.
        localNote.setNeedsToBeDeleted(false);
        localNote.setNeedsToBeSynced(false);
        localNote.setConsumptionDate(intDate);
        localNote.setNote(stringValue(parent, "Note"));


        dataStore.getSession().getConsumptionDayNoteDao().insertOrReplace(localNote);
    }
}
