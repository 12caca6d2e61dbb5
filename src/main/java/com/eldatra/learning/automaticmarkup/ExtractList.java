/*
 * Holds an ordered group of Extract objects that forms one cluster, and scores it. The score
 * compares how evenly members spread over pages with how evenly they spread over template slots.
 * Each spread is measured as Shannon entropy in bits over a key that a KeyFunc draws from each
 * member. Members must carry a featureVector before scoring.
 */
package com.eldatra.learning.automaticmarkup;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtractList
{
    private ArrayList m_members = new ArrayList();

    public void add( Extract extract )
    {
        m_members.add( extract );
    }

    public Iterator iterator()
    {
        return new Iterator( m_members.iterator() );
    }

	/**
	 * Keeps the first extract for each distinct toString text and drops later ones in place. The
	 * text includes the offset but not the page, so equal tokens at the same offset on two pages
	 * count as duplicates.
	 */
	public void removeDuplicateExtracts() {
	  	HashMap hm = new HashMap();
		java.util.Iterator test_iter = m_members.iterator();
		while (test_iter.hasNext()) {
			Extract e = (Extract)test_iter.next();
			if (hm.containsKey(e.toString())) {
				test_iter.remove();
			} else {
			    hm.put(e.toString(), new Integer(1));
			}
		}
	}

	public String toString() {
	  return m_members.toString();
	}

	/**
	 * The score rises when members come from many pages but share few slots. Four extracts on four
	 * pages, all in slot 2, give hDoc 2 minus hSlot 0, so 2.
	 */
	public double testExtractListScore()
	{
		// This is the difference between the entropy of documents
		// and the entropy of slots in the feature test extractions list
		double hSlot = computeEntropy( iterator(), new KeyFunc(){
			public Object getKey( Object object ) {
				return ((Extract)object).featureVector.getTemplateSlotAsInteger();
			}} );
		double hDoc = computeEntropy( iterator(), new KeyFunc(){
			public Object getKey( Object object ) {
				return ((Extract)object).page;
			}} );
		return hDoc - hSlot;
	}

	/**
	 * Counts keys by equals and hashCode, then sums -p times log2(p). Keys A, A, B, B give 1 bit;
	 * no items give 0.
	 */
	public double computeEntropy( Iterator it, KeyFunc keyFunc )
	{
		double H = 0;
		int c = 0;
		HashMap hm = new HashMap();
		while( it.hasNext() )
		{
			Object key = keyFunc.getKey( it.next() );
			if( hm.containsKey( key ) )
			{
				((Counter)hm.get( key )).inc();
			}
			else
			{
				hm.put( key, new Counter(1) );
			}
			c++;
		}
		if( c == 0 )
		{
			return H;
		}
		for( java.util.Iterator counterIt = hm.values().iterator(); counterIt.hasNext(); )
		{
			Counter counter = (Counter)counterIt.next();
			double p = ((double)counter.value()) / ((double)c);
			H += p * Math.log(p)/Math.log(2);
		}
		return -H;
	}

	private static class Counter
	{
		int m_count;

		public Counter( int initial )
		{
			m_count = initial;
		}
		public void inc()
		{
			m_count++;
		}
		public int value()
		{
			return m_count;
		}
	}

	public interface KeyFunc
	{
		public Object getKey( Object object );
	}

	public static class Iterator implements java.util.Iterator
	{
		private java.util.Iterator m_it;

		public Iterator( java.util.Iterator it )
		{
			m_it = it;
		}

		public boolean hasNext()
		{
			return m_it.hasNext();
		}

		public Object next()
		{
			return m_it.next();
		}

		public void remove()
		{
			m_it.remove();
		}

		public Extract nextExtract()
		{
			return (Extract)m_it.next();
		}

	}

}
