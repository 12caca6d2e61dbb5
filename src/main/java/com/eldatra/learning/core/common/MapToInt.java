/*
 * Counts or scores keys as ints, with a default for absent keys. Each value lives in a mutable
 * IntWrapper, so inc changes the stored object in place. The caller picks the backing Map class,
 * which is created by reflection; its iteration order decides the order of keySet and of toString.
 */
package com.eldatra.learning.core.common;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
*  Map from a type to an int
*/
public class MapToInt {

  private Map m_map ; 

  private int m_defVal ;

  public MapToInt(Class mapClass, int defVal) {
    try {
      // The class needs a public no-argument constructor; any reflective failure is rethrown as a
      // RuntimeException that carries only the message text.
      m_map = (Map)mapClass.newInstance() ;
      m_defVal = defVal ;
    } catch (Exception e) {
      throw new RuntimeException(e.toString()) ;
    }
  }

  public MapToInt(MapToInt t) {
    // The copy gets the same map class and default, and new wrappers through put, so the two maps
    // count apart from each other.
    this(t.m_map.getClass(), t.m_defVal) ;
    Iterator it = t.keySet().iterator() ;
    while (it.hasNext()) {
      Object obj = it.next() ;
      put(obj, t.get(obj)) ;
    }
  }

  public int get(Object key) {
    IntWrapper wrapper = (IntWrapper)m_map.get(key) ;
    return wrapper == null ? m_defVal : wrapper.val ;
  }

  public void put(Object key, int value) {
    m_map.put(key, new IntWrapper(value)) ;
  }

  public Set keySet() {
    return m_map.keySet() ;
  }

  /**
   * This is the only way to tell an absent key from one stored with the default value, since get
   * returns the same number for both.
   */
  public boolean containsKey(Object key) {
    return m_map.containsKey(key) ;
  }

  public int inc(Object key) {
    return inc(key, 1) ;
  }

  public int inc(Object key, int amount) {
    IntWrapper wrapper = (IntWrapper)m_map.get(key) ;
    if (wrapper == null) {
      // Example: with default 0, inc(k) on a new key stores 1, and the next inc(k) returns 2; the
      // sum wraps on int overflow as Java arithmetic does.
      put(key, m_defVal+amount) ;
      return m_defVal+amount ;
    }
    return wrapper.inc(amount) ;
  }

  /**
   * Output looks like "[a=>2, b=>5]" in the map's iteration order; an empty map gives "[]".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer() ;
    sb.append("[") ;
    boolean first = true ;
    Iterator it = keySet().iterator() ;
    while (it.hasNext()) {
      Object obj = it.next() ;
      if (!first)
	sb.append(", ") ;
      sb.append(obj) ;
      sb.append("=>") ;
      sb.append(get(obj)) ;
      first = false ;
    }
    sb.append("]") ;
    return sb.toString() ;
  }

  

  private static class IntWrapper {
    int val ;
    IntWrapper(int v) {
      val = v ;
    }
    
    int inc(int amount) {
      val += amount ;
      return val ;
    }

    public String toString() {
      return Integer.toString(val) ;
    }
  }



}
