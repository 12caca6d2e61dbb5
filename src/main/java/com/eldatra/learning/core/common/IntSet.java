/*
 * Keeps ints as boxed Integers in a TreeSet, so add and remove take log time and return whether
 * the set changed. The inner Iterator does not use a java.util iterator. It remembers the last
 * value it returned and asks the tree for the smallest element at least one greater, so values
 * come in ascending order and changes to the set between calls are seen.
 */
package com.eldatra.learning.core.common;

import java.util.SortedSet;
import java.util.TreeSet;

/**
*  A fast (log time) Integer set implementation
*/
public class IntSet  {
			       
  private TreeSet m_treeSet ;

  public IntSet() {
    m_treeSet = new TreeSet() ;
  }

  public boolean add(int m) {
    return m_treeSet.add(new Integer(m)) ;
  }

  public boolean remove(int m) {
    return m_treeSet.remove(new Integer(m)) ;
  }

  public Iterator iterator() {
    return new Iterator() ;
  }

  public class Iterator {

    private boolean m_beforeFirst ;
    private int m_last ;
    
    public Iterator() {
      m_beforeFirst = true ;
    }

    public int next() {
      if (m_beforeFirst) {
	// On an empty set, first() throws NoSuchElementException, so call hasNext before next.
	m_last = ((Integer)m_treeSet.first()).intValue() ;
	m_beforeFirst = false ;
      } else {
	// Example: with {2, 5, 9} and m_last 5, the tail set from 6 starts at 9.
	SortedSet tailSet = m_treeSet.tailSet(new Integer(m_last+1)) ;
	m_last = ((Integer)tailSet.first()).intValue() ; 
      }
      return m_last ;
    }

    public boolean hasNext() {
      return m_beforeFirst ? !m_treeSet.isEmpty() : !m_treeSet.tailSet(new Integer(m_last+1)).isEmpty() ;
    }
    


  }


}
