/*
 * Holds a mutable pair of int bounds; left <= right is not checked. set replaces both bounds, and
 * move shifts both by the same offset, so (3, 8) moved by -5 becomes (-2, 3). MultiRangeMap treats
 * right as exclusive.
 */
package com.eldatra.learning.core.common;

/**
*  Represents a range -- min and max
*/
public class Range {
			       
  private int m_left ;
  private int m_right ;

  public Range(int left, int right) {
    m_left = left ;
    m_right = right ;
  }

  public int left() {
    return m_left ;
  }

  public int right() {
    return m_right ;
  }

  public void set(int left, int right) {
    m_left = left ;
    m_right = right ;
  }

  public void move(int offset) {
    m_left += offset ;
    m_right += offset ;
  }

  public String toString() {
    return "(" + m_left + ", " + m_right + ")" ;
  }

}
