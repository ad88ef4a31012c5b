/*
 * Wraps one queued record with the bookkeeping used to order sync attempts; its natural order,
 * applied when the queue sorts, decides which record is sent next.
 */
package nl.almelin.eetmeter.communication;

import java.util.Date;

public class SyncQueueItem implements Comparable<SyncQueueItem> {
	public int attempts;
	public Object data;
	public String dataId;
	public SyncQueueItemType itemType;
	public Date queueDate;
	public Boolean triedThisRun;
	private Boolean _needsToBeDeleted;
	
	public SyncQueueItem()
	{
		
	}
	
	/**
	 * A null flag reads as false, and the setter also stores null as false.
	 */
	public Boolean getNeedsToBeDeleted() {
		return _needsToBeDeleted != null && _needsToBeDeleted;
	}

	public void setNeedsToBeDeleted(Boolean value) {
		_needsToBeDeleted = value != null && value;
	}
	
	/**
	 * Orders untried before tried, deletions before other changes, fewer attempts before more,
	 * then older queueDate first; for example, two untried non-delete items with 0 and 2 attempts
	 * sort the 0-attempt item first.
	 */
	@Override
	public int compareTo(SyncQueueItem another) {
		if (this.triedThisRun != another.triedThisRun) {
			if (this.triedThisRun == false) {
				return -1;
			} else {
				return 1;
			}
		}

		if (this.getNeedsToBeDeleted() != another.getNeedsToBeDeleted()) {
			if (this.getNeedsToBeDeleted() == true) {
				return -1;
			} else {
				return 1;
			}
		}

		if (this.attempts != another.attempts) {
			if (this.attempts < another.attempts) {
				return -1;
			} else {
				return 1;
			}
		}

		return this.queueDate.compareTo(another.queueDate);
	}
	
	public enum SyncQueueItemType {
		BmiMeasurement, CombinedProduct, Consumption, ConsumptionDayNote, DailyActivity, DailyConsumption, 
		OwnProduct, UserActivity, UserActivityDayNote
	}

}
