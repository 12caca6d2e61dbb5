/*
 * Keeps values grouped under ordered keys: a TreeMap maps each key to a LinkedList of its values,
 * so values leave in ascending key order and, within one key, in the order they were put. m_size
 * counts values across all lists. A key's list is dropped as soon as it empties, so the first key
 * always holds at least one value.
 */
package com.eldatra.learning.laststretch.rulesearch;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class PriorityQueue
{
    /**
     * Keys use natural ordering, so every key must be comparable with the keys already stored.
     */
    private TreeMap m_elems = new TreeMap();
    private int m_size = 0;

    public PriorityQueue()
    {
    }

    public void put(Object key, Object value)
    {
	LinkedList l = (LinkedList)m_elems.get(key);

	if (l == null) {
	    l = new LinkedList();
	    m_elems.put(key, l);
	}

	l.addLast(value);

	m_size++;
    }

    /**
     * On an empty queue, firstKey throws NoSuchElementException.
     */
    public Object getFirst()
    {
	LinkedList l = (LinkedList)m_elems.get(m_elems.firstKey());
	return l.getFirst();
    }

    public Object removeFirst()
    {
	LinkedList l = (LinkedList)m_elems.get(m_elems.firstKey());
	m_size--;

	Object obj = l.removeFirst();

	// Dropping the emptied list keeps getFirst and removeFirst from reaching a key with no values.
	if (l.size() == 0)
	    m_elems.remove(m_elems.firstKey());

	return obj;
    }

    public Object remove(Object key, Object value)
    {
	LinkedList l = (LinkedList)m_elems.get(key);

	if (l == null)
	    return null;
	
	// Only the first value equal to the argument is removed; duplicates put under the same key
	// stay.
	if (l.remove(value)) {
	    m_size--;
	    if (l.isEmpty()) {
		m_elems.remove(key);
	    }
	    return value;
	}
	else {
	    return null;
	}
    }

    public int size()
    {
	return m_size;
    }

    public boolean isEmpty()
    {
	return m_size == 0;
    }

    public Iterator iterator()
    {
	return new ValueIterator(m_elems.values().iterator());
    }

    ////////////////////////////////////////////////////////////
    // helper classes
    ////////////////////////////////////////////////////////////

    private static class ValueIterator implements Iterator
    {
	private Iterator m_lists;
	private Iterator m_values;

	public ValueIterator(Iterator it)
	{
	    m_lists = it;
	    m_values = null;
	}

	public boolean hasNext()
	{
	    while(true)
	    {
		if (m_values != null && m_values.hasNext())
		{
		    return true;
		}
		if (!m_lists.hasNext())
		{
		    return false;
		}

		// Get the next list and return its iterator.
		m_values = ((LinkedList)m_lists.next()).iterator();
	    }
	}

	public Object next()
	{
	    while (true)
	    {
		if (m_values != null && m_values.hasNext())
		{
		    // get the next thing in the current list
		    return m_values.next();
		}

		// Move onto the next one.
		if (!m_lists.hasNext())
		{
		    throw new NoSuchElementException();
		}
		m_values = ((LinkedList)m_lists.next()).iterator();
	    }
	}

	public void remove()
	{
	    throw new UnsupportedOperationException();
	}
    }
}
