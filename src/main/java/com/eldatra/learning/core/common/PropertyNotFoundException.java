package com.eldatra.learning.core.common;

/**
*  Thrown when a property is not found
*/
public class PropertyNotFoundException extends Exception {
			       
  /**
   * Checked, so callers of the throwing getters must handle absence.
   */
  public PropertyNotFoundException(String msg) {
    super(msg) ;
  }

}
