/*
 * Holds pending local changes of several record kinds until they are sent to a server, in one list
 * that every public method except size locks before use. Each queue method wraps a record in a
 * SyncQueueItem with its id, kind, delete flag and queue time, and skips it when an item with the
 * same id is already held. A sync run starts with startNewRun, which clears every item's tried
 * mark. dequeueItem then hands out the first untried item in the item ordering, and
 * numberOfitemsToProcess counts the untried items left.
 */
package nl.almelin.eetmeter.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;

public class SyncQueue {
	/**
	 * Set to true by startNewRun; no method in this class sets it back to false.
	 */
	public boolean running;
	/**
	 * Shared list of queued items; it is also the lock object for every synchronized block here,
	 * and its order changes each time a dequeue method sorts it.
	 */
	private ArrayList<SyncQueueItem> _queue;

	public SyncQueue() {
		_queue = new ArrayList<SyncQueueItem>();
	}

	public void clear() {
		synchronized (_queue) {
			_queue.clear();
		}
	}

	/**
	 * Returns the head of the sorted list without removing it, or null when the list is empty or
	 * the head has already been tried this run.
	 */
	public SyncQueueItem dequeueItem() {
		synchronized (_queue) {
			// Sorting moves untried items to the front, so if the head is already tried, every
			// item is.
			Collections.sort(_queue);

			if (_queue.size() > 0) {
				SyncQueueItem result = _queue.get(0);
				if (result.triedThisRun == false) {
					return result;
				}
			}

			return null;
		}
	}

	/**
	 * Sorts the queue, copies all items into a new list in that order and empties the queue, so
	 * the caller gets everything that was pending; an empty queue yields an empty list.
	 */
	public ArrayList<SyncQueueItem> dequeueAll() {
		synchronized (_queue) {
			Collections.sort(_queue);

			ArrayList<SyncQueueItem> result = new ArrayList<SyncQueueItem>();
			result.addAll(_queue);

			_queue.clear();

			return result;
		}
	}

	/**
	 * Counts items whose tried mark is false; right after startNewRun this equals the queue size.
	 */
	public int numberOfitemsToProcess() {
		synchronized (_queue) {
			int result = 0;

			for (SyncQueueItem item : _queue) {
				if (item.triedThisRun == false) {
					result += 1;
				}
			}
			return result;
		}
	}

	public void queueCombinedProduct(CombinedProduct data) {
		synchronized (_queue) {
			// The id check spans all kinds: a record whose id is already held under any item type
			// is not queued again, and the earlier item keeps its data and delete flag.
			if (itemOnDataId(data.getCombinedProductID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getCombinedProductID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.CombinedProduct;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				// Queue time is the last tie-breaker in the item ordering, so an earlier queued
				// item goes first when the other keys match.
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public void queueConsumption(Consumption data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getConsumptionID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getConsumptionID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.Consumption;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public void queueConsumptionDayNote(ConsumptionDayNote data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getConsumptionDayNoteID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getConsumptionDayNoteID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.ConsumptionDayNote;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public void queueDailyActivity(DailyExercise data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getDailyExerciseID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getDailyExerciseID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.DailyActivity;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public void queueDailyConsumption(DailyConsumption data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getDailyConsumptionID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getDailyConsumptionID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.DailyConsumption;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	/**
	 * Routes each element to the matching queue method by its runtime type and skips elements of
	 * other types. The nested synchronized calls take the same lock again, which Java monitors
	 * allow because they are reentrant.
	 */
	public void queueItems(List<?> items) {
		synchronized (_queue) {
			for (Object item : items) {
				if (CombinedProduct.class.isInstance(item)) {
					queueCombinedProduct((CombinedProduct) item);
				}
				if (Consumption.class.isInstance(item)) {
					queueConsumption((Consumption) item);
				}
				if (ConsumptionDayNote.class.isInstance(item)) {
					queueConsumptionDayNote((ConsumptionDayNote) item);
				}
				if (DailyExercise.class.isInstance(item)) {
					queueDailyActivity((DailyExercise) item);
				}
				if (DailyConsumption.class.isInstance(item)) {
					queueDailyConsumption((DailyConsumption) item);
				}
				if (OwnProduct.class.isInstance(item)) {
					queueOwnProduct((OwnProduct) item);
				}
				if (UserExerciseDayNote.class.isInstance(item)) {
					queueUserActivityDayNote((UserExerciseDayNote) item);
				}
			}
		}
	}

	public void queueOwnProduct(OwnProduct data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getProductID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getProductID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.OwnProduct;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public void queueUserActivityDayNote(UserExerciseDayNote data) {
		synchronized (_queue) {
			if (itemOnDataId(data.getUserExerciseDayNoteID()) == null) {
				SyncQueueItem item = new SyncQueueItem();
				item.dataId = data.getUserExerciseDayNoteID();
				item.data = data;
				item.itemType = SyncQueueItem.SyncQueueItemType.UserActivityDayNote;
				item.setNeedsToBeDeleted(data.getNeedsToBeDeleted());
				item.queueDate = new Date();

				_queue.add(item);
			}
		}
	}

	public int size() {
		return _queue.size();
	}

	/**
	 * Clears every item's tried mark, so dequeueItem offers the whole queue again.
	 */
	public void startNewRun() {
		synchronized (_queue) {
			for (SyncQueueItem item : _queue) {
				item.triedThisRun = false;
			}

			running = true;
		}
	}

	/**
	 * Linear scan by id; every caller already holds the lock on _queue, and this method does not
	 * take it itself.
	 */
	private SyncQueueItem itemOnDataId(String dataId) {
		for (SyncQueueItem item : _queue) {
			if (item.dataId.equals(dataId)) {
				return item;
			}
		}

		return null;
	}
}
