package com.eldatra.learning.core.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
*  Map from a key to a list of values, keys in insertion order
*/
public class MultiHashMap {

  private Map m_map = new LinkedHashMap() ;

  public MultiHashMap() {
  }

  public void add(Object key, Object value) {
    list(key).add(value) ;
  }

  public void addAll(Object key, Collection values) {
    list(key).addAll(values) ;
  }

  /**
   * The values of key in the order they were added, or null for an unknown key.
   */
  public List get(Object key) {
    return (List)m_map.get(key) ;
  }

  public Set keySet() {
    return m_map.keySet() ;
  }

  private List list(Object key) {
    List l = (List)m_map.get(key) ;
    if (l == null) {
      l = new ArrayList() ;
      m_map.put(key, l) ;
    }
    return l ;
  }

}
