package com.eldatra.learning.core.common;

import java.util.List;

/**
*
*  Basic interface for all sequential list datastructures. Reveals
*  that the underlying representation is linear.
*/
public interface BasicList  {
			       
  // return the length of the list
  public int size() ;

  // get a specific item
  public Object get(int index) ;

  // get a sublist
  public BasicList subList(int fromIndex, int toIndex) ;

  // find the index of this ancestor (if there)
  public int toAncestorIndex(BasicList ancestor, int index) ;

  // convert to a tuple
  public List toList() ;

  // display, from [from, to)
  public String toString(int from, int to) ;

}
