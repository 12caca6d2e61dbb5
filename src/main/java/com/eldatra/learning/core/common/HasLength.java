package com.eldatra.learning.core.common;

/**
*  Interface requiring something to have/provide a length
*/
public interface HasLength {
  
  /**
   * Number of items covered; DefaultSubList returns right-left+1.
   */
  public int length() ;

}
