package com.eldatra.learning.core.common;

/**
*
*  Basic interface for lists of objects
*/
public interface SubList {
			       
  // return the length of the list
  public int size() ;

  // get a specific item
  public Object get(int index) ;

  // get a sublist
  public SubList subList(int fromIndex, int toIndex) ;

}
