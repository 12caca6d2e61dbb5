/*
 * Pairs a list with a separator. A half-open range [from, to) is rendered by calling toString on a
 * subList view, so the text is in the list's own toString format.
 */
package com.eldatra.learning.core.common;

import java.util.List;

/**
* Default - display with the list's own toString
*/
public class DefaultSubStringableList implements SubStringableList {
			       
  private List m_list ; 
  private String m_separator ;

  public DefaultSubStringableList(List l, String separator) {
    m_list = l ;
    m_separator = separator ;
  }

  public List getList() {
    return m_list ;
  }

  public String toString(int from, int to) {
    // The bounds follow List.subList rules, so from > to or an index outside the list throws
    // IndexOutOfBoundsException.
    return m_list.subList(from, to).toString() ;
  }

  public String toString() {
    return toString(0, m_list.size()) ;
  }

}
