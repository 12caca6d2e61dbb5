package com.eldatra.learning.core.common;

import java.util.List;

/**
*  Tell the SubList how it should display itself.
*/
public interface SubStringableList {
			       
  public List getList() ;
  /**
   * from inclusive, to exclusive; ListWrapper passes offsets mapped to this list.
   */
  public String toString(int from, int to) ;

}
