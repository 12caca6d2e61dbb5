/*
 * Stores values over int ranges as a step function: a TreeMap from each boundary to the list of
 * values that hold from it up to the next boundary. add splits the map at both ends of the range
 * and appends the value to every segment starting in [left, right), so right is exclusive. get
 * returns the list of the greatest boundary not above the position.
 */
package com.eldatra.learning.core.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
*  Add range to an object, and retrieve it
*  This will not take care of duplicates, it is up to the user to do so
*/
public class MultiRangeMap {
			       
  private SortedMap m_map ;

  public MultiRangeMap() {
    m_map = new TreeMap() ;
    // The sentinel key at Integer.MAX_VALUE means every tailMap(position) has a first key, so
    // neither get nor normalize calls firstKey on an empty map.
    m_map.put(new Integer(Integer.MAX_VALUE), Collections.EMPTY_LIST) ;
  }

  /**
  *  Add a guaranteed positive length range to the object
  */
  public void add(Range r, Object value) {
    Integer left = new Integer(r.left()) ;
    Integer right = new Integer(r.right()) ;

    // Both splits must happen before the subMap walk. Each new boundary copies the list of the
    // segment it splits, so positions already covered keep their values and the segments then line
    // up exactly with [left, right).
    normalize(left) ;
    normalize(right) ;

    // Example: after add((3,8),"a") the map is {3=[a], 8=[], MAX=[]}. Adding (3,5),"d" splits at 5
    // with a copy [a], which gives {3=[a,d], 5=[a], 8=[], MAX=[]}.
    Iterator it = m_map.subMap(left, right).values().iterator() ;
    while (it.hasNext()) {
      List l = (List)it.next() ;
      l.add(value) ;
    }
  }

  public List get(int pos) {
    Integer position = new Integer(pos) ;
    SortedMap headMap = m_map.headMap(position) ;
    SortedMap tailMap = m_map.tailMap(position) ;

    List l = null ;
    Object tailKey = tailMap.firstKey() ;
    // Using the map from the example above, get(3) and get(4) give [a,d], get(5) gives [a], and
    // get(2) comes before every boundary and gives the empty list. The stored list itself is
    // returned, not a copy.
    if (tailKey.equals(position)) {
      l = (List)tailMap.get(tailKey) ;
    } else {
      if (headMap.isEmpty()) {
	l = Collections.EMPTY_LIST ;
      } else {
	l = (List)headMap.get(headMap.lastKey()) ;
      }
    }
    return l ;
  }

  private List normalize(Integer position) {
    SortedMap headMap = m_map.headMap(position) ;
    SortedMap tailMap = m_map.tailMap(position) ;
    
    List l = null ;
    Object tailKey = tailMap.firstKey() ;
    if (tailKey.equals(position)) {
      l = (List)tailMap.get(tailKey) ;
    } else {
      if (headMap.isEmpty()) {
	// A boundary placed before every existing key starts with no values.
	l = new ArrayList() ;
      } else {
	l = new ArrayList((List)headMap.get(headMap.lastKey())) ;
      }
      m_map.put(position, l) ;
    }
    return l ;
  }


  public String toString() {
    return m_map.toString() ;
  }

  /**
   * Adds overlapping and negative ranges, then prints the map and the lookup for each position
   * from -15 to 49.
   */
  public static void main(String[] args) throws Exception {
    MultiRangeMap mrm = new MultiRangeMap() ;
    mrm.add(new Range(3,8), "a") ;
    mrm.add(new Range(28,40), "b") ;
    mrm.add(new Range(8,32), "c") ;
    mrm.add(new Range(3,5), "d") ;
    mrm.add(new Range(10,28), "e") ;
    mrm.add(new Range(-10,3), "f") ;

    mrm.add(new Range(-15,-12), "g") ;

    

    System.out.println(mrm) ;
    for (int i = -15 ; i < 50 ; i++) {
      System.out.println(i + "=" + mrm.get(i)) ;
    }
  }


}
