/*
 * Maps keys to doubles and returns a default for keys that are absent. Each value sits in a
 * mutable DoubleWrapper, so inc updates it in place without putting it in the map again. The
 * caller picks the Map class, which is created by reflection, so that class's hashing or ordering
 * rules apply to the keys.
 */
package com.eldatra.learning.core.common;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
*  Map from a type to a double
*/
public class MapToDouble {

  private Map m_map ; 

  private double m_defVal ;

  public MapToDouble(Class mapClass, double defVal) {
    try {
      // The map class needs a public no-argument constructor; any reflective failure is rethrown
      // as a RuntimeException that keeps only the message text.
      m_map = (Map)mapClass.newInstance() ;
      m_defVal = defVal ;
    } catch (Exception e) {
      throw new RuntimeException(e.toString()) ;
    }
  }

  /**
   * Values are copied through put, so each copy gets fresh wrappers and an inc on one map does not
   * change the other; the key objects are shared.
   */
  public MapToDouble(MapToDouble t) {
    this(t.m_map.getClass(), t.m_defVal) ;
    Iterator it = t.keySet().iterator() ;
    while (it.hasNext()) {
      Object obj = it.next() ;
      put(obj, t.get(obj)) ;
    }
  }

  public double get(Object key) {
    DoubleWrapper wrapper = (DoubleWrapper)m_map.get(key) ;
    // A missing key and a key stored with the default value give the same result here.
    return wrapper == null ? m_defVal : wrapper.val ;
  }

  public void put(Object key, double value) {
    m_map.put(key, new DoubleWrapper(value)) ;
  }

  public Set keySet() {
    return m_map.keySet() ;
  }

  public double inc(Object key) {
    return inc(key, 1.0) ;
  }

  public double inc(Object key, double amount) {
    DoubleWrapper wrapper = (DoubleWrapper)m_map.get(key) ;
    if (wrapper == null) {
      // Example: with default 0.0, inc("x", 2.5) on a missing key stores and returns 2.5, and a
      // second call returns 5.0.
      put(key, m_defVal+amount) ;
      return m_defVal+amount ;
    }
    return wrapper.inc(amount) ;
  }

  

  private static class DoubleWrapper {
    double val ;
    DoubleWrapper(double v) {
      val = v ;
    }
    
    double inc(double amount) {
      val += amount ;
      return val ;
    }
  }



}
