/*
 * An in-memory map of entities keyed by entityId, backed by a Hashtable. Storing an item with the
 * same ID replaces the earlier one. Hashtable rejects null keys, so set with a null entityId, or
 * get, exists or remove with null, throws a NullPointerException.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.ArrayList;
import java.util.Hashtable;

public class EntityCache<T extends Entity>
{
	private Hashtable<String, T> _items;

	public EntityCache()
	{
		_items = new Hashtable<>();
	}

	public boolean exists(String entityID)
	{
		return _items.containsKey(entityID);
	}

	public T get(String entityID)
	{
		return _items.get(entityID);
	}

	/**
	 * Returns a new list snapshot whose order is not defined.
	 */
	public ArrayList<T> getAll()
	{
		return new ArrayList<>(_items.values());
	}

	public void clear()
	{
		_items.clear();
	}

	public void remove(String entityID)
	{
		_items.remove(entityID);
	}

	public void set(T item)
	{
		_items.put(item.entityId, item);
	}

	public int size()
	{
		return _items.size();
	}
}
